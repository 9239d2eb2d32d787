/*
 * Makes the user pick one of eleven grade buttons before going on. The dialog cannot be cancelled,
 * back only shows a toast, and confirm is refused until a grade is chosen. Tapping a grade button
 * highlights it and remembers its label. Confirm looks up the grade's id through GradeInfoDAO,
 * writes grade and id into the shared UserInfo and saves it, closes the dialog, and then calls the
 * optional IClickCallback.
 */
package com.brilalia.cuotibang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dao.GradeInfoDAO;
import com.brilalia.cuotibang.entity.GradeInfo;
import com.brilalia.cuotibang.util.T;
import com.brilalia.cuotibang.util.UserInfo;

public class ChooseGradeDialog extends Dialog implements View.OnClickListener {

    private Button bt_choose_1;
    private Button bt_choose_2;
    private Button bt_choose_3;
    private Button bt_choose_4;
    private Button bt_choose_5;
    private Button bt_choose_6;
    private Button bt_choose_7;
    private Button bt_choose_8;
    private Button bt_choose_9;
    private Button bt_choose_10;
    private Button bt_choose_11;
    private Button confim;
    TextView tv_tip;
    /**
     * The grade button that is now highlighted; null until the first grade tap.
     */
    Button currentChoose;
    /**
     * Label text of currentChoose, which is what gets stored as the grade; empty means no choice
     * yet.
     */
    String currGrade = "";

    public static final int INTERVAL = 2000;

    private IClickCallback iClickCallback;
    Context mContext;
    UserInfo userInfo;

    public interface IClickCallback {

        /***
         * 确定回调
         */
        public void onConfirm();

    }

    /**
     * Cancelling is turned off, so the only way out is a confirmed choice.
     */
    public ChooseGradeDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.mContext = context;
        userInfo = UserInfo.getUserInfo(mContext);
        init();
    }


    private void init() {

        setContentView(R.layout.dialog_choose_grade);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_tip.setVisibility(View.VISIBLE);
        bt_choose_1 = (Button) findViewById(R.id.bt_choose_1);
        bt_choose_2 = (Button) findViewById(R.id.bt_choose_2);
        bt_choose_3 = (Button) findViewById(R.id.bt_choose_3);
        bt_choose_4 = (Button) findViewById(R.id.bt_choose_4);
        bt_choose_5 = (Button) findViewById(R.id.bt_choose_5);
        bt_choose_6 = (Button) findViewById(R.id.bt_choose_6);
        bt_choose_7 = (Button) findViewById(R.id.bt_choose_7);
        bt_choose_8 = (Button) findViewById(R.id.bt_choose_8);
        bt_choose_9 = (Button) findViewById(R.id.bt_choose_9);
        bt_choose_10 = (Button) findViewById(R.id.bt_choose_10);
        bt_choose_11 = (Button) findViewById(R.id.bt_choose_11);

        confim = (Button) findViewById(R.id.bt_choose_Confirm);
        bt_choose_1.setOnClickListener(this);
        bt_choose_2.setOnClickListener(this);
        bt_choose_3.setOnClickListener(this);
        bt_choose_4.setOnClickListener(this);
        bt_choose_5.setOnClickListener(this);
        bt_choose_6.setOnClickListener(this);
        bt_choose_7.setOnClickListener(this);
        bt_choose_8.setOnClickListener(this);
        bt_choose_9.setOnClickListener(this);
        bt_choose_10.setOnClickListener(this);
        bt_choose_11.setOnClickListener(this);
        confim.setOnClickListener(this);

    }

    public void setClickCallback(IClickCallback iClickCallback) {
        this.iClickCallback = iClickCallback;
    }

    @Override
    public void onClick(View v) {

        // Every click first unhighlights the current button, and a grade case then highlights the
        // new one, so at most one grade is selected at a time.
        if (currentChoose != null) {
            currentChoose.setSelected(false);
        }
        switch (v.getId()) {
            case R.id.bt_choose_Confirm:
                // With no grade tapped yet, confirm only shows a toast and the dialog stays open.
                if (currGrade.length() == 0) {
                    T.showLong(mContext, "请选择年级");
                    break;
                }

                //保存年级信息
                GradeInfoDAO gradeInfoDAO = new GradeInfoDAO(mContext);
                gradeInfoDAO.queryAll();
                // The grade label is set on userInfo in memory either way, but update runs only
                // when GradeInfoDAO finds a matching row for that label.
                userInfo.grade = currGrade;
                GradeInfo gradeInfo = gradeInfoDAO.GradeId(currGrade);
                if (gradeInfo != null) {
                    userInfo.gradeid = gradeInfo.getGradeId();
                    userInfo.update();
                }
                // The dialog closes before onConfirm runs, and a missing callback is skipped
                // rather than required.
                dismiss();
                if (iClickCallback != null) {
                    iClickCallback.onConfirm();
                }
                break;
            case R.id.bt_choose_1:
                bt_choose_1.setSelected(true);
                currentChoose = bt_choose_1;
                break;
            case R.id.bt_choose_2:
                bt_choose_2.setSelected(true);
                currentChoose = bt_choose_2;
                break;
            case R.id.bt_choose_3:
                bt_choose_3.setSelected(true);
                currentChoose = bt_choose_3;
                break;
            case R.id.bt_choose_4:
                bt_choose_4.setSelected(true);
                currentChoose = bt_choose_4;
                break;
            case R.id.bt_choose_5:
                bt_choose_5.setSelected(true);
                currentChoose = bt_choose_5;
                break;
            case R.id.bt_choose_6:
                bt_choose_6.setSelected(true);
                currentChoose = bt_choose_6;
                break;
            case R.id.bt_choose_7:
                bt_choose_7.setSelected(true);
                currentChoose = bt_choose_7;
                break;
            case R.id.bt_choose_8:
                bt_choose_8.setSelected(true);
                currentChoose = bt_choose_8;
                break;
            case R.id.bt_choose_9:
                bt_choose_9.setSelected(true);
                currentChoose = bt_choose_9;
                break;
            case R.id.bt_choose_10:
                bt_choose_10.setSelected(true);
                currentChoose = bt_choose_10;
                break;
            case R.id.bt_choose_11:
                bt_choose_11.setSelected(true);
                currentChoose = bt_choose_11;
                break;
            default:
                break;
        }

        // Reading the label after the switch covers all eleven grade cases at once; on confirm it
        // re-reads the same button, so currGrade keeps its value.
        if (currentChoose != null) {
            currGrade = currentChoose.getText().toString();
        }

    }

    /**
     * Only a dialog that is showing is closed, so the dismiss inside onClick and any outside call
     * may overlap.
     */
    @Override
    public void dismiss() {

        if (isShowing()) {
            super.dismiss();
        }
    }


    /**
     * Back never closes the dialog; it only repeats the prompt to choose a grade.
     */
    @Override
    public void onBackPressed() {
        T.showLong(mContext, "请选择年级");
    }

    /**
     * A call more than INTERVAL after the last toast shows the toast again and records the time; a
     * call within 2000 ms sends the user to the home screen.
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
     * Opens the launcher home screen in a new task without closing the dialog.
     */
    public void backHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        mContext.startActivity(intent);
    }

    /**
     * Starts at 0, so the first exit call always shows the toast.
     */
    private long          mExitTime;
}
