/*
 * Shows the static About screen: it loads its layout, binds the header views by annotation, and
 * sets the title and a back button that closes the screen. It also reports how long the page is
 * visible to Umeng analytics.
 */
package com.brilalia.cuotibang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends BaseActivity {

    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        // Fills the @ViewInject fields from the layout just set, so it must follow setContentView
        // and come before initHead, which uses those fields.
        ViewUtils.inject(this);
        initHead();
    }

    private void initHead() {
        ib_back.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("关于错题帮");
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myfinish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same "About" name, so each visit is timed as
        // one page view.
        MobclickAgent.onPageStart("About");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("About");
    }
}
