/*
 * Shows a version-update prompt with a title, a message, confirm and cancel buttons and an
 * ignore-this-version toggle, and passes each of those taps to an IClickCallback the caller
 * supplies. Constructors store optional text, then init inflates the layout and fills the text
 * views. isForceUpdata switches to a mode where the dialog cannot be cancelled and cancel is
 * hidden. In that mode the back key asks for a second press within two seconds before sending the
 * user to the home screen.
 */
package com.brilalia.cuotibang.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.T;
import com.brilalia.cuotibang.view.HandyTextView;

public class CheckVersionDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Window in milliseconds for the second back press in forced-update mode: a press within 2000
     * ms of the toast leaves for the home screen.
     */
    public static final int INTERVAL = 2000;
    // 标题
    private HandyTextView ht_title;
    // 内容
    private HandyTextView ht_content;
    // 取消
    private Button cancel;
    // 确认
    private Button confim;
    // 忽略版本按钮
    private RelativeLayout rl_neglect;
    private ImageView iv_neglect;

    private View v_line;

    private String mTitle;
    private String mContent;
    private IClickCallback iClickCallback;
    Context mContext;

    /**
     * When true the dialog cannot be cancelled, and the back key goes through exit instead of
     * closing it.
     */
    private boolean isForceUpdata = false;
    /**
     * Time of the last back-press toast; it starts at 0, so the first press always shows the
     * toast.
     */
    private long mExitTime;

    public interface IClickCallback {

        /***
         * 确定回调
         */
        public void onConfirm();

        /***
         * 忽略回调
         */
        public void onNeglect();

        /***
         * 取消回调
         */
        public void onCancel();

    }

    public CheckVersionDialog(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public CheckVersionDialog(Context context, String content) {
        super(context);
        this.mContext = context;
        this.mContent = content;
        init();
    }

    public CheckVersionDialog(Context context, String content, String title) {
        super(context);
        this.mContext = context;
        this.mContent = content;
        this.mTitle = title;
        init();
    }

    private void init() {

        setContentView(R.layout.check_version_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ht_title = (HandyTextView) findViewById(R.id.tv_message_title);
        ht_content = (HandyTextView) findViewById(R.id.tv_message_content);
        rl_neglect = (RelativeLayout) findViewById(R.id.rl_neglect);
        iv_neglect = (ImageView) findViewById(R.id.iv_neglect);
        cancel = (Button) findViewById(R.id.btn_cancel);
        v_line = findViewById(R.id.v_line);
        confim = (Button) findViewById(R.id.btn_confim);
        rl_neglect.setOnClickListener(this);
        cancel.setOnClickListener(this);
        confim.setOnClickListener(this);
        // The text views exist only after setContentView and the lookups above, which is why
        // constructors store the text first and init applies it; when Common.empty reports the
        // text empty, the layout's own text stays.
        if (!Common.empty(mContent)) {
            setMsg(mContent);
        }

        if (!Common.empty(this.mTitle)) {
            setTitle(mTitle);
        }

    }

    /***
     * 设置确定按钮的文字
     */
    public void setConfirmButtonText(String text) {
        confim.setText(text);
    }

    /***
     * 设置提示的内容
     */
    public void setMsg(String content) {
        mContent = content;
        ht_content.setText(mContent);
    }

    /***
     * 设置提示的标题
     */
    public void setTitle(String title) {
        mTitle = title;
        ht_title.setText(mTitle);
    }

    /***
     * 设置取消按钮的背景
     */
    public void setCancelBackgound(int resid) {
        cancel.setBackgroundResource(resid);
    }

    /**
     * 是否忽略当前版本
     */
    public void setNeglectBackgound(boolean neglect) {
        iv_neglect.setSelected(neglect);
    }

    /***
     * 设置确定按钮的背景
     */
    public void setConfimBackgound(int resid) {
        confim.setBackgroundResource(resid);
    }

    public void setClickCallback(IClickCallback iClickCallback) {
        this.iClickCallback = iClickCallback;
    }

    /**
     * Each control only forwards to the callback and does not close the dialog, so the callback
     * decides whether to dismiss; setClickCallback has to run before the first tap.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_neglect:
                iClickCallback.onNeglect();
                break;
            case R.id.btn_cancel:
                iClickCallback.onCancel();
                break;
            case R.id.btn_confim:
                iClickCallback.onConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * The superclass call is skipped when the dialog is not on screen, so dismiss may be called
     * after the dialog has already closed.
     */
    @Override
    public void dismiss() {

        if (isShowing()) {
            super.dismiss();
        }
    }

    /**
     * In forced mode the cancel button and its divider line are hidden, otherwise they are shown
     * again; call this after construction, since the views come from init.
     */
    public void isForceUpdata(boolean isForceUpdata) {
        setCancelable(!isForceUpdata);
        setCanceledOnTouchOutside(!isForceUpdata);
        this.isForceUpdata = isForceUpdata;
        if (isForceUpdata) {
            v_line.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        } else {
            v_line.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBackPressed() {

        if (isForceUpdata) {
            exit();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Example: a press at time t shows the toast and records t; a press at t+1500 ms goes home,
     * while one at t+2500 ms shows the toast again.
     */
    protected void exit() {
        if (System.currentTimeMillis() - mExitTime > INTERVAL) {
            T.showLong(mContext, "再按一次  退出程序");
            mExitTime = System.currentTimeMillis();
        } else {
            backHome();
        }

    }

    /**
     * Starts the launcher's home screen as a new task; the dialog is not dismissed here.
     */
    public void backHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        mContext.startActivity(intent);
    }
}
