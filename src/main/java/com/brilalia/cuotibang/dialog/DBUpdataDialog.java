/*
 * Shows a non-cancellable progress dialog during a database upgrade. Its bar creeps forward on its
 * own from a Handler timer, while setProgress(int) lets the caller move the bar directly.
 */
package com.brilalia.cuotibang.dialog;

import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.util.T;

public class DBUpdataDialog extends BaseDialog {

    ProgressBar pb_db_updata;
    TextView tv_db_updata_num, tv_title, tv_tip;
    /**
     * Percent shown by the timer; it starts at 1 and each tick adds one before display, so the
     * first value shown is 2%.
     */
    int curr = 1;
    Context mContext;
    Handler handler;

    public DBUpdataDialog(Context context) {
        super(context);
        this.mContext = context;
        handler = new Handler();
        init();
    }

    private void init() {

        setContentView(R.layout.dialog_db_updata);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        pb_db_updata = (ProgressBar) findViewById(R.id.pb_db_updata);
        tv_db_updata_num = (TextView) findViewById(R.id.tv_db_updata_num);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        setProgress();
    }

    public void setTitleView(String title) {
        tv_title.setText(title);
    }

    public void setTipView(String tip) {
        tv_tip.setText(tip);
    }

    public void setProgress(int progress) {

        // Moves only the bar; the percentage text and the timer's counter are left as they were,
        // so a later tick sets the bar back to curr.
        pb_db_updata.setProgress(progress);

    }

    // 每300毫秒前进一格，直到95%
    private void setProgress() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                curr++;
                pb_db_updata.setProgress(curr);
                tv_db_updata_num.setText(curr + "%");
                // Rescheduling stops once curr reaches 95, after 94 ticks of 300 ms, about 28.2
                // seconds.
                if (curr < 95) {
                    setProgress();
                }
            }
        }, 300);

    }

    @Override
    public void dismiss() {
        // The timer stops with the dialog, so no tick reaches its views after it closes.
        handler.removeCallbacksAndMessages(null);
        if (isShowing()) {
            super.dismiss();
        }
    }

    /**
     * Back does not close the dialog; it only shows a wait message.
     */
    @Override
    public void onBackPressed() {
        T.showLong(mContext, "在升级中 ，请稍等");
    }
}
