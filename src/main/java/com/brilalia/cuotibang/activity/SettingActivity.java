/*
 * Settings screen with entries for changing the password, checking for updates, about, and logging
 * out. Visibility and enabled state follow the inherited userInfo, and initView runs in both
 * onCreate and onResume, so a login or logout on another screen shows up on return. Logout goes
 * through a confirm dialog that is built once, then LoginUtils, which reports back through
 * onSuccess: that shows a toast, opens LoginActivity and finishes this screen.
 */
package com.brilalia.cuotibang.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dialog.ConfirmDialog;
import com.brilalia.cuotibang.util.LoginUtils;
import com.brilalia.cuotibang.util.ShowRedPoint;
import com.brilalia.cuotibang.util.T;
import com.brilalia.cuotibang.util.UserInfo;
import com.brilalia.cuotibang.util.Version2;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置界面逻辑类
 */
public class SettingActivity extends com.brilalia.cuotibang.BaseActivity implements LoginUtils.LoginUtilsCallback {


    @ViewInject(R.id.setting_rl_revise_password)
    private RelativeLayout setting_rl_revise_password;

    @ViewInject(R.id.setting_rl_check_updata)
    private RelativeLayout setting_rl_check_updata;

    @ViewInject(R.id.setting_rl_aboutus)
    private RelativeLayout setting_rl_aboutus;

    @ViewInject(R.id.setting_bt_exitcount)
    private Button setting_bt_exitcount;

    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.tv_hasNewVersion)
    private TextView tv_hasNewVersion;
    private Context context;
    /**
     * Built on the first logout tap and reused for later taps.
     */
    ConfirmDialog deleteConfim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ViewUtils.inject(this);
        context = this;
        // The update row is given to ShowRedPoint so it can show the red point; onResume asks it
        // to refresh.
        ShowRedPoint.getPoint(context).setSetting(setting_rl_check_updata);

        initHead();
        initView();
    }

    private void initHead() {
        ib_back.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("设置");
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myfinish();
            }
        });
    }

    private void initView() {
        //仅账号密码登录时显示修改密码
        if (userInfo.isLogin) {
            setting_bt_exitcount.setEnabled(true);
            if (userInfo.loginType == UserInfo.TYPE_PHONELOGIN) {
                setting_rl_revise_password.setVisibility(View.VISIBLE);
            } else {
                setting_rl_revise_password.setVisibility(View.GONE);
            }
        } else {
            setting_rl_revise_password.setVisibility(View.GONE);
            setting_bt_exitcount.setEnabled(false);
        }
    }

    @OnClick({R.id.setting_rl_revise_password, R.id.setting_rl_check_updata, R.id.setting_rl_aboutus, R.id.setting_bt_exitcount})
    public void clickMethod(View view) {

        switch (view.getId()) {
            case R.id.setting_rl_revise_password:
                openActivity(ModifyPasswordActivity.class);
                startAnimationLeftToRight();
                break;
            case R.id.setting_rl_check_updata:
                // Each tap creates a new Version2 and requests version information.
                Version2 version2 = new Version2(context, true);
                version2.getVersionInfo();

                break;
            case R.id.setting_rl_aboutus:
                openActivity(AboutUsActivity.class);
                startAnimationLeftToRight();
                break;
            case R.id.setting_bt_exitcount:
                // The dialog is built lazily here, so deleteDialog runs at most once per activity.
                if (deleteConfim == null) deleteDialog();
                deleteConfim.show();
                break;
        }
    }

    private void deleteDialog() {
        deleteConfim = new ConfirmDialog(this);
        deleteConfim.setTitle("确认退出该账户?");
        deleteConfim.setCancelButtonText("取消");
        deleteConfim.setConfirmButtonText("退出");
        deleteConfim.setClickCallback(new ConfirmDialog.IClickCallback() {
            @Override
            public void onConfirm() {
                // This activity is passed as the callback, so onSuccess below runs once logout
                // completes.
                LoginUtils loginUtils = new LoginUtils(context, SettingActivity.this);
                loginUtils.Logout();
                deleteConfim.dismiss();
            }

            @Override
            public void onCancel() {
                deleteConfim.dismiss();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        ShowRedPoint.getPoint(context).updataRedPoint();
        MobclickAgent.onPageStart("Set");
        // Re-applies login-dependent visibility every time the screen returns to the front.
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Set");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        myfinish();
    }

    @Override
    public void onSuccess() {
        T.show(context, "已退出登录", Toast.LENGTH_SHORT);
        openActivity(LoginActivity.class);
        myfinish();
    }
}
