/*
 * Shows a yes/no prompt with a title and confirm and cancel buttons, forwarding each tap to an
 * IClickCallback the caller sets; the dialog itself never closes on a tap. The title comes from
 * the constructor or setTitle, and the button text and backgrounds can be changed after
 * construction.
 */
package com.brilalia.cuotibang.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.util.Common;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    // 标题
    private TextView tv_title;
    // 取消
    private Button cancel;
    // 确认
    private Button confim;

    private String mTitle;

    private IClickCallback iClickCallback;
    Context mContext;

    public interface IClickCallback {

        /***
         * 确定回调
         */
        public void onConfirm();

        /***
         * 取消回调
         */
        public void onCancel();

    }

    public ConfirmDialog(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ConfirmDialog(Context context, String title) {
        super(context);
        this.mContext = context;
        this.mTitle = title;
        init();
    }

    /**
     * Views exist only after setContentView, so the title passed to the constructor is applied
     * here; when Common.empty reports the title empty, the layout's own text stays.
     */
    private void init() {

        setContentView(R.layout.item_detail_delete);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tv_title = (TextView) findViewById(R.id.tv_title);
        cancel = (Button) findViewById(R.id.btn_cancel);
        confim = (Button) findViewById(R.id.btn_confim);
        cancel.setOnClickListener(this);
        confim.setOnClickListener(this);
        if (!Common.empty(this.mTitle)) {
            setTitle(mTitle);
        }

    }

    /***
     * 设置确定按钮的文字
     */
    public void setConfirmButtonText(String text) {
        // Usable any time after construction, because init has already found the button.
        confim.setText(text);
    }

    /***
     * 设置取消按钮的文字
     */
    public void setCancelButtonText(String text) {
        cancel.setText(text);
    }

    /***
     * 设置提示的标题
     */
    public void setTitle(String title) {
        mTitle = title;
        tv_title.setText(mTitle);
    }

    /***
     * 设置取消按钮的背景
     */
    public void setCancelBackgound(int resid) {
        cancel.setBackgroundResource(resid);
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
     * Neither case dismisses the dialog, so the callback must close it; setClickCallback has to be
     * called before the first tap.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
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
     * The superclass call is skipped when the dialog is not showing, so dismiss can run twice.
     */
    @Override
    public void dismiss() {

        if (isShowing()) {
            super.dismiss();

        }
    }
}
