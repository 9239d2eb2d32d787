/*
 * Final step of password recovery: it takes the captcha passed in the launching intent, checks a
 * new password entered twice, and posts username, password and captcha to the server. The username
 * comes from the inherited userInfo, not from this screen. On success it closes the "findpw" group
 * and this screen.
 */
package com.brilalia.cuotibang.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.util.CHttpUtils;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 填写新密码界面逻辑
 */
public class ResetPasswordActivity extends com.brilalia.cuotibang.BaseActivity {

    @ViewInject(R.id.resetpw_et_password)
    private EditText resetpw_et_password;
    @ViewInject(R.id.resetpw_et_comfirmPassword)
    private EditText resetpw_et_comfirmPassword;
    @ViewInject(R.id.resetpw_bt_submit)
    private Button resetpw_bt_submit;
    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    /**
     * Read from the "captcha" intent extra in onCreate and sent as it is; it is null if the extra
     * is absent.
     */
    private String captcha;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpw);
        context = this;
        ViewUtils.inject(this);
        initHead();
        // The extra is read after injection and header setup, before any submit can happen.
        captcha = getIntent().getStringExtra("captcha");
    }

    private void initHead() {
        ib_back.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("填写新密码");
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myfinish();
            }
        });
    }

    @OnClick(R.id.resetpw_bt_submit)
    public void clickMethod(View view) {

        switch (view.getId()) {
            case R.id.resetpw_bt_submit:
                resetpwSubmit();
                break;
        }
    }

    //密码提交
    private void resetpwSubmit() {
        String password = resetpw_et_password.getText().toString().trim();
        String comfirmPassword = resetpw_et_comfirmPassword.getText().toString().trim();
        // Checks run in order (empty, confirmation empty, equal, length 6–16, letters and digits)
        // and the first failure shows a toast and returns; for example, "abc" typed twice fails
        // the length check.
        if (TextUtils.isEmpty(password)) {
            T.show(context, "请输入新密码", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(comfirmPassword)) {
            T.show(context, "请再次输入新密码", Toast.LENGTH_SHORT);
            return;
        }
        if (!password.equals(comfirmPassword)) {
            T.show(context, "两次新密码输入不一致", Toast.LENGTH_SHORT);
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
        RequestParams params = new RequestParams();
        // The account comes from the shared userInfo, filled earlier in the recovery flow, since
        // this screen asks only for the password.
        params.addBodyParameter("username", userInfo.username);
        params.addBodyParameter("password", password);
        params.addBodyParameter("captcha", captcha);
        CHttpUtils cHttpUtils = new CHttpUtils(ResetPasswordActivity.this) {
            @Override
            public void RequestCallBackOk(Boolean isOk,JSONObject jsonObject) {
                if (isOk){
                    T.show(ResetPasswordActivity.this,"密码修改成功",Toast.LENGTH_SHORT);
                    // Closes the earlier screens registered as "findpw", then this one.
                    destroyGroup("findpw");
                    myfinish();
                }
            }
        };
        // The flag is set on the helper before execute so it applies to this request.
        cHttpUtils.isUpdataRememberMe(true);
        cHttpUtils.execute(HttpRequest.HttpMethod.POST, getString(R.string.backPassword2), params);
    }

    @Override
    public void onBackPressed() {
        // Finishes through myfinish before the default back handling.
        myfinish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Password_add");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Password_add");
    }
}
