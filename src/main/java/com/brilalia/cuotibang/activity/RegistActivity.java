/*
 * Runs phone-number registration: it checks the entered fields, asks the server for an SMS
 * captcha, creates a guest record, then posts the registration and signs the new user in. The
 * captcha button starts a 60-second countdown only after the server accepts the request, and the
 * countdown keeps the button disabled. The submit path is registSubmit, then CreatGuestorUtils,
 * whose callback calls checkCapture, which sends the inherited userInfo.visitorId. On success it
 * saves the user, moves the visitor's wrong-topic data to the new userId, sets the push alias and
 * finishes. The activity belongs to the "regist" group, which the back and login buttons close.
 */
package com.brilalia.cuotibang.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.util.CHttpUtils;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.CreatGuestorUtils;
import com.brilalia.cuotibang.util.NetUtils;
import com.brilalia.cuotibang.util.T;
import com.brilalia.cuotibang.util.UserInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面逻辑类
 */
public class RegistActivity extends com.brilalia.cuotibang.BaseActivity {

    /**
     * Views are filled by ViewUtils.inject in onCreate and are null before that call.
     */
    @ViewInject(R.id.regist_et_phone)
    private EditText regist_et_phone;
    @ViewInject(R.id.regist_et_password)
    private EditText regist_et_password;
    @ViewInject(R.id.regist_et_checkCode)
    private EditText regist_et_checkCode;
    //自定义的倒计时
    TimeCount time = new TimeCount(60 * 1000, 1000);

    @ViewInject(R.id.regist_bt_getID)
    private Button regist_bt_getID;
    private Context context;

    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    /**
     * The shared header's right button is relabelled in initHead and used as the "login" button.
     */
    @ViewInject(R.id.bt_right)
    private Button regist_bt_login;
    @ViewInject(R.id.regist_et_nickname)
    private EditText regist_et_nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        context = this;
        // Registering under "regist" lets destroyGroup("regist") in the back and login handlers
        // close this screen together with the rest of its group.
        addActToGroup("regist", this);
        // Injection must come before initHead, which uses the injected header views.
        ViewUtils.inject(this);
        initHead();

        MobclickAgent.onEvent(this,"Register");
    }

    private void initHead() {
        ib_back.setVisibility(View.VISIBLE);

        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("手机注册");

        regist_bt_login.setVisibility(View.VISIBLE);
        regist_bt_login.setText("登录");
        regist_bt_login.setBackgroundResource(R.drawable.selector_button_login_low);
        ColorStateList csl = getResources().getColorStateList(R.drawable.selector_login_textcolor_low);
        regist_bt_login.setTextColor(csl);

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button and the login button do the same thing: close the "regist" group
                // and finish, returning to the previous screen.
                destroyGroup("regist");
                myfinish();
            }
        });
        regist_bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyGroup("regist");
                myfinish();
            }
        });
    }

    /**
     * One handler is bound to both buttons and branches on the view id; each branch logs its
     * analytics event before acting.
     */
    @OnClick({R.id.regist_bt_getID, R.id.regist_bt_submit})
    public void clickMethod(View view) {

        switch (view.getId()) {
            case R.id.regist_bt_getID:
                MobclickAgent.onEvent(this,"Register_captcha");
                getCaptcha();
                break;
            case R.id.regist_bt_submit:
                MobclickAgent.onEvent(this,"Register_ok");
                registSubmit();
                break;
        }
    }

    //获取验证码
    private void getCaptcha() {
        final String phoneNum = regist_et_phone.getText().toString();
        // An invalid number only shows a toast; no request is sent and the countdown does not
        // start.
        if (!Common.isMobile(phoneNum)) {
            T.show(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("username", phoneNum);
            CHttpUtils cHttpUtils = new CHttpUtils(RegistActivity.this) {
                @Override
                public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {
                    // The countdown starts only when the server reports success, so a failed
                    // request leaves the button enabled for another try.
                    if (isOk) {
                        time.start();
                        T.show(context, "验证码发送成功,请注意接收", Toast.LENGTH_SHORT);
                    }
                }
            };
            cHttpUtils.execute(HttpRequest.HttpMethod.POST, getString(R.string.getRegistIdcode2), params);
        }
    }

    /**
     * 注册提交
     */
    private void registSubmit() {
        // All three values are trimmed, so "  123456 " counts as a 6-character captcha.
        final String username = regist_et_phone.getText().toString().trim();
        final String password = regist_et_password.getText().toString().trim();
        final String captcha = regist_et_checkCode.getText().toString().trim();
        //校验手机合法性
        if (!Common.isMobile(username)) {
            T.show(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            T.show(context, "请输入密码", Toast.LENGTH_SHORT);
            return;
        }
        if (password.length() < 6 || password.length() > 16) {
            T.show(context, "密码支持6到16位字符", Toast.LENGTH_SHORT);
            return;
        }
        if (!Common.isPassword(password)) {
            T.show(context, "密码仅支持字母和数字", Toast.LENGTH_SHORT);
            return;
        }
        // Only the captcha's length is checked here; its value is checked by the server.
        if (captcha.length() != 6) {
            T.show(context, "请输入6位验证码", Toast.LENGTH_SHORT);
            return;
        }
        if (!NetUtils.isConnected(context)) {
            T.show(context, "检测不到网络，请检查网络设置", Toast.LENGTH_SHORT);
            return;
        }
        // The nickname is checked after the network check, so an offline user sees the network
        // message even if the nickname is empty.
        final String nickname = regist_et_nickname.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            T.show(context, "请输入昵称", Toast.LENGTH_SHORT);
            return;
        }

        //创建游客信息
        CreatGuestorUtils creatGuestorUtils = new CreatGuestorUtils(this) {
            @Override
            public void creaedInfoOk(boolean createdOk) {
                checkCapture(username, password, captcha, nickname);
            }
        };
        creatGuestorUtils.createdGuestorInfo();
    }

    //注册方法
    private void checkCapture(String username, String password, String captcha, String nickname) {
        RequestParams SubmitParams = new RequestParams();
        SubmitParams.addBodyParameter("username", username);
        SubmitParams.addBodyParameter("password", password);
        // visitorId is read when the request is built, after guest creation has called back.
        SubmitParams.addBodyParameter("visitorId", userInfo.visitorId);
        SubmitParams.addBodyParameter("captcha", captcha);
        SubmitParams.addBodyParameter("nickname", nickname);

        CHttpUtils cHttpUtils = new CHttpUtils(RegistActivity.this) {
            @Override
            public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {
                if (isOk) {
                    JSONObject data = null;
                    try {
                        // On success the "data" object becomes the stored user; isLogin and
                        // loginType are set before update() so they are saved with it.
                        data = jsonObject.getJSONObject("data");
                        userInfo.Json2DBUser(data);
                        userInfo.isLogin = true;
                        userInfo.loginType = UserInfo.TYPE_PHONELOGIN;//用户名密码登录//第三方登录没有密码值
                        userInfo.update();

                        // Passes the new userId to WrongTopicInfo2DAO so data saved under the
                        // visitor is updated to this user.
                        changeDataToCurrentUser();

                        // isLogin was set to true above, so when this is reached the push alias is
                        // set to the new userId and JPush is initialised.
                        if (userInfo.isLogin) {
                            JPushInterface.setAlias(getApplicationContext(), userInfo.userId, new TagAliasCallback() {
                                @Override
                                public void gotResult(int arg0, String arg1, Set<String> arg2) {
                                }
                            });
                            JPushInterface.init(RegistActivity.this);
                        }


                        myfinish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        cHttpUtils.execute(HttpRequest.HttpMethod.POST, getString(R.string.registurl2), SubmitParams);

    }

    private void changeDataToCurrentUser() {
        WrongTopicInfo2DAO wrongDao = new WrongTopicInfo2DAO(this);
        wrongDao.updataVisitorData(userInfo.userId);
    }

    @Override
    public void onBackPressed() {
        // Closes the "regist" group and finishes before the default back handling.
        destroyGroup("regist");
        myfinish();
        super.onBackPressed();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is re-enabled and relabelled so a new captcha
            // can be requested.
            regist_bt_getID.setText("重新获取");
            regist_bt_getID.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            regist_bt_getID.setEnabled(false);
            // Shows whole seconds left by integer division; for example, 59 500 ms shows "59秒".
            regist_bt_getID.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Register");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Register");
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from updating the button after the activity is destroyed.
        time.cancel();
        super.onDestroy();
    }
}
