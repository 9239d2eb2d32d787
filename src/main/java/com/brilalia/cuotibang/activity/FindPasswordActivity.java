/*
 * Runs the first step of password recovery: the user enters a phone number, requests a
 * verification code, and submits the code for checking. getCaptcha checks the number and the
 * network, then posts the number to the getFindPwdIdcode2 address. On success it starts a
 * 60-second TimeCount that disables the request button and shows the seconds left. Submit requires
 * both fields and a number that passes Common.isMobile, then posts both to checkFindPwdIdcode2. On
 * success it saves the number to userInfo and opens ResetPasswordActivity with the code. onDestroy
 * cancels the shared timer.
 */
package com.brilalia.cuotibang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.util.CHttpUtils;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.NetUtils;
import com.brilalia.cuotibang.util.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity {
    @ViewInject(R.id.find_et_phone)
    private EditText find_et_phone;
    @ViewInject(R.id.find_et_idcode)
    private EditText find_et_idcode;
    @ViewInject(R.id.find_bt_getID)
    private Button find_bt_getID;
    @ViewInject(R.id.find_bt_submit)
    private Button find_bt_submit;
    /*********************
     * 标题栏
     ************************/
    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    /**
     * Runs 60000 ms with a tick each 1000 ms; the single instance is reused, so each successful
     * request calls start on the same timer.
     */
    TimeCount time = new TimeCount(60000, 1000);
    /**
     * Kept as this activity so toasts raised inside the request callbacks have a context.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword);
        ViewUtils.inject(this);
        //添加到acts组中便于管理
        addActToGroup("findpw", this);
        context = this;
        initHead();
    }

    private void initHead() {
        ib_back.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("找回密码");
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myfinish();
            }
        });
    }

    @OnClick({R.id.find_bt_getID, R.id.find_bt_submit})
    public void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.find_bt_getID:
                getCaptcha();
                break;
            case R.id.find_bt_submit:
                // The phone number is used untrimmed while the code is trimmed; the empty checks
                // run before the format check, so an empty number gets the "enter phone number"
                // message rather than the format one.
                final String username = find_et_phone.getText().toString();
                final String captcha = find_et_idcode.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    T.show(context, "请输入手机号码", Toast.LENGTH_SHORT);
                } else if (TextUtils.isEmpty(captcha)) {
                    T.show(context, "请输入验证码", Toast.LENGTH_SHORT);
                } else if (!Common.isMobile(username)) {
                    T.show(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
                } else {
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("username", username);
                    params.addBodyParameter("captcha", captcha);// Identifying Code
                    CHttpUtils cHttpUtils = new CHttpUtils(this) {
                        @Override
                        public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {
                            // Only the success branch acts here; the number is stored in userInfo
                            // before ResetPasswordActivity starts, the code travels as the captcha
                            // extra, and this screen stays open.
                            if (isOk) {
                                userInfo.username = username;
                                userInfo.update();
                                Intent intent = new Intent(FindPasswordActivity.this, ResetPasswordActivity.class);
                                intent.putExtra("captcha", captcha);
                                startActivity(intent);
                                startAnimationLeftToRight();// 动画
                            }
                        }
                    };
                    cHttpUtils.execute(HttpRequest.HttpMethod.POST, getString(R.string.checkFindPwdIdcode2), params);
                }
                break;
        }
    }

    private void getCaptcha() {
        String phoneNum = find_et_phone.getText().toString();
        // The format check comes before the network check; the submit path makes no network check
        // of its own.
        if (!Common.isMobile(phoneNum))
            T.show(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
        else if (!NetUtils.isConnected(context)) {
            T.show(context, "检测不到网络，请检查网络设置", Toast.LENGTH_SHORT);
        } else {
            RequestParams params1 = new RequestParams();
            params1.addBodyParameter("username", phoneNum);
            CHttpUtils cHttpUtils = new CHttpUtils(this) {
                @Override
                public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {
                    if (isOk) {
                        // The countdown starts only after the server reports success, so a failed
                        // request leaves the button enabled for another try.
                        time.start();// 开始倒计时60秒
                        T.show(FindPasswordActivity.this.context, "验证码发送成功,请注意接收", Toast.LENGTH_SHORT);
                    }
                }
            };
            cHttpUtils.execute(HttpRequest.HttpMethod.POST, getString(R.string.getFindPwdIdcode2), params1);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("Password_forgot"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Password_forgot");
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super so no later onTick or onFinish changes the button of a destroyed
        // screen.
        time.cancel();
        super.onDestroy();
    }

    /***** 验证码倒计时 *****/
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,
            // 间隔时间
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the countdown ends, the button is enabled again and shows the retry label.
            find_bt_getID.setText("重新获取");
            find_bt_getID.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The button stays disabled on every tick; the seconds shown are truncated, so 45500
            // ms left gives 45500 / 1000 = 45 and the text "45秒".
            find_bt_getID.setEnabled(false);
            find_bt_getID.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
