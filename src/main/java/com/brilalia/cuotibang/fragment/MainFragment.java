/*
 * Hosts the home screen: a two-page pager for all topics and today's review, with a sliding
 * underline and a title bar, plus a camera-then-crop flow for adding a question. It also shows a
 * red badge on the menu button. onCreateView injects the views, then onActivityCreated builds the
 * pager, creates the badge and registers the broadcast receiver, in that order. The receiver
 * counts the sub-screens that currently want a red point and reports the badge state as root show
 * or dismiss broadcasts. The static fields titleStr, isFirstPage and tabWidth are shared by all
 * instances, and the public ones can be read by other classes.
 */
package com.brilalia.cuotibang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.activity.CroperActivity;
import com.brilalia.cuotibang.util.DensityUtils;
import com.brilalia.cuotibang.util.ScreenUtils;
import com.brilalia.cuotibang.widget.BadgeView;
import com.brilalia.cuotibang.widget.CustomerViewPager;
import com.brilalia.cuotibang.widget.MyFragmentPagerAdapter;
import com.brilalia.cuotibang.widget.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;

/**
 * 主页Fragment
 */
public class MainFragment extends Fragment {
    @ViewInject(R.id.main_title1)
    private TextView main_title1;

    @ViewInject(R.id.main_title2)
    private TextView main_title2;

    @ViewInject(R.id.mian_ib_back)
    private ImageView mian_ib_back;

    @ViewInject(R.id.main_viewpager)
    private CustomerViewPager main_viewpager;


    @ViewInject(R.id.tab_indictor)
    private ImageView tab_indictor;    //下标

    @ViewInject(R.id.main_iv_triangle)
    private ImageView main_iv_triangle;  //标题标记

    @ViewInject(R.id.main_tv_title)
    private TextView main_tv_title;

    /**
     * Filled by getMetrics in initData and read only there, for the screen width.
     */
    private DisplayMetrics dm = new DisplayMetrics();

    /**
     * Half the screen width in pixels, set in initData. It is both the underline width and the
     * distance the underline moves per page. Being static, it is shared by every instance.
     */
    private static int tabWidth;

    private SlidingMenu home_slidingMenu;

    /**
     * Set by onPageSelected: true for page 0 and false for page 1. It is public and static, so
     * other classes can read it.
     */
    public static boolean isFirstPage = true;

    private BadgeView rootBadgeView;//组件图标右上角的小红点

    public static boolean hasInsert = false;


    /**
     * Request codes for startActivityForResult: TAKEPHOTO marks the camera result and INSER marks
     * the crop screen result; onActivityResult dispatches on them.
     */
    private static final int TAKEPHOTO = 2;
    private static final int INSER = 4;
    private static final int INSER_OK = 5;
    private static final int DATAISEMPT = 12;
    /**
     * Title shown for page 0. onActivityResult resets it after a successful crop, and
     * onHiddenChanged and onPageSelected copy it into main_tv_title.
     */
    public static String titleStr = "全部题目";
    private LinearLayout title_ll_container;


    /**
     * 当前需要展示的小红点的个数
     */
    private int redPointShowNum = 0;


    /**
     * Each sub-screen has a show/dismiss pair of actions; every show adds one to redPointShowNum
     * and every dismiss takes one away.
     */
    protected static final String ACTION_SHOW_TODAY_POINT = "today_show_point";
    protected static final String ACTION_DISMIS_TODAY_POINT = "today_dismis_point";

    protected static final String ACTION_SHOW_ASK_POINT = "ask_show_point";
    protected static final String ACTION_DISMIS_ASK_POINT = "ask_dismis_point";

    protected static final String ACTION_SHOW_SETTING_POINT = "setting_show_point";
    protected static final String ACTION_DISMIS_SETTING_POINT = "setting_dismis_point";

    protected static final String ACTION_ROOT_REQUEST_POINT = "root_request_point";
    /**
     * Holds the same string as ACTION_ROOT_REQUEST_POINT, so both names match the same broadcast.
     */
    protected static final String ACTION_REQUEST_POINT = "root_request_point";

    protected static final String ACTION_REQUEST_TODAY_POINT = "today_request_point";

    /**
     * Outgoing announcements of the badge state. They are sent whenever the badge flips and
     * whenever it is asked for.
     */
    protected static final String ACTION_ROOT_SHOW_POINT = "root_show_point";
    protected static final String ACTION_ROOT_DISMISS_POINT = "root_dismiss_point";


    /**
     * 监听广播，收到广播显示小红点
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // The three dismiss branches behave identically, and so do the three show branches. The
        // badge flips, and a root broadcast goes out, only when the state actually changes.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The badge is hidden only when the count lands exactly on zero. For example, after
            // two shows the count is 2; the first dismiss leaves 1 and the badge stays; the second
            // gives 0, hides it and sends ACTION_ROOT_DISMISS_POINT. A dismiss at 0 gives -1 and
            // hides nothing.
            if (action.equals(ACTION_DISMIS_TODAY_POINT)) {
                redPointShowNum--;
                if (redPointShowNum == 0) {
                    if (rootBadgeView.isShown()) {
                        rootBadgeView.hide();
                        Intent requestIntent = new Intent();
                        requestIntent.setAction(ACTION_ROOT_DISMISS_POINT);
                        getActivity().sendBroadcast(requestIntent);
                    }
                }
            } else if (action.equals(ACTION_DISMIS_ASK_POINT)) {
                redPointShowNum--;
                if (redPointShowNum == 0) {
                    if (rootBadgeView.isShown()) {
                        rootBadgeView.hide();
                        Intent requestIntent = new Intent();
                        requestIntent.setAction(ACTION_ROOT_DISMISS_POINT);
                        getActivity().sendBroadcast(requestIntent);
                    }
                }
            } else if (action.equals(ACTION_DISMIS_SETTING_POINT)) {
                redPointShowNum--;
                if (redPointShowNum == 0) {
                    if (rootBadgeView.isShown()) {
                        rootBadgeView.hide();
                        Intent requestIntent = new Intent();
                        requestIntent.setAction(ACTION_ROOT_DISMISS_POINT);
                        getActivity().sendBroadcast(requestIntent);
                    }
                }
            } else if (action.equals(ACTION_SHOW_TODAY_POINT)) {
                // The announcement is sent only on the hidden-to-shown change, but the count rises
                // on every show. So a second show gives a count of 2 with no new broadcast.
                if (!rootBadgeView.isShown()) {
                    rootBadgeView.show();
                    Intent requestIntent = new Intent();
                    requestIntent.setAction(ACTION_ROOT_SHOW_POINT);
                    getActivity().sendBroadcast(requestIntent);
                }
                redPointShowNum++;

            } else if (action.equals(ACTION_SHOW_SETTING_POINT)) {
                if (!rootBadgeView.isShown()) {
                    rootBadgeView.show();
                    Intent requestIntent = new Intent();
                    requestIntent.setAction(ACTION_ROOT_SHOW_POINT);
                    getActivity().sendBroadcast(requestIntent);
                }
                redPointShowNum++;
            } else if (action.equals(ACTION_SHOW_ASK_POINT)) {
                if (!rootBadgeView.isShown()) {
                    rootBadgeView.show();
                    Intent requestIntent = new Intent();
                    requestIntent.setAction(ACTION_ROOT_SHOW_POINT);
                    getActivity().sendBroadcast(requestIntent);
                }
                redPointShowNum++;

            } else if (action.equals(ACTION_REQUEST_TODAY_POINT)) {//复习模块询问当前组件情况，回复root_request_point=跟组件
                Intent requestIntent = new Intent();
                requestIntent.setAction(ACTION_ROOT_REQUEST_POINT);
                getActivity().sendBroadcast(requestIntent);
            } else if (action.equals(ACTION_ROOT_REQUEST_POINT)) {
                // Replies with ROOT_SHOW or ROOT_DISMISS according to whether the badge is visible
                // right now, so an asking screen can sync up without waiting for a change.
                if (rootBadgeView.isShown()) {
                    Intent requestIntent = new Intent();
                    requestIntent.setAction(ACTION_ROOT_SHOW_POINT);
                    getActivity().sendBroadcast(requestIntent);
                } else {
                    Intent requestIntent = new Intent();
                    requestIntent.setAction(ACTION_ROOT_DISMISS_POINT);
                    getActivity().sendBroadcast(requestIntent);
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Fills every @ViewInject field and binds onTitleClick from rootView. It must run before
        // any of those fields are used.
        ViewUtils.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These two views are looked up in the activity's layout rather than the fragment's own
        // view.
        home_slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.home_slidingMenu);
        title_ll_container = (LinearLayout) getActivity().findViewById(R.id.title_ll_container);
        // The badge must exist before the receiver is registered, because onReceive calls
        // rootBadgeView on every show and dismiss.
        initData();
        initRedpoint();
        registerBoradcastReceiver();
    }

    /**
     * 注册监听小红点的广播接受者
     */
    private void registerBoradcastReceiver() {
        // The filter includes ROOT_SHOW and ROOT_DISMISS, so the broadcasts this receiver sends
        // come back to it; onReceive has no branch for them.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_SHOW_TODAY_POINT);
        myIntentFilter.addAction(ACTION_DISMIS_TODAY_POINT);
        myIntentFilter.addAction(ACTION_DISMIS_ASK_POINT);
        myIntentFilter.addAction(ACTION_SHOW_ASK_POINT);
        myIntentFilter.addAction(ACTION_SHOW_SETTING_POINT);
        myIntentFilter.addAction(ACTION_DISMIS_SETTING_POINT);
        myIntentFilter.addAction(ACTION_ROOT_REQUEST_POINT);
        myIntentFilter.addAction(ACTION_REQUEST_TODAY_POINT);
        myIntentFilter.addAction(ACTION_ROOT_SHOW_POINT);
        myIntentFilter.addAction(ACTION_ROOT_DISMISS_POINT);
        myIntentFilter.addAction(ACTION_ROOT_REQUEST_POINT);
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 初始化小红点
     */
    private void initRedpoint() {
        // The badge is anchored on the menu button. Its position comes from the two margins,
        // converted from 6dp and 8dp to pixels.
        rootBadgeView = new BadgeView(getActivity(), mian_ib_back);
        rootBadgeView.setBackgroundResource(R.drawable.red_point);
        rootBadgeView.setTextSize(4);
        rootBadgeView.setBadgeMargin(DensityUtils.dp2px(getActivity(), 6), DensityUtils.dp2px(getActivity(), 8));
    }

    /**
     * 处理拍照和裁切发布页面的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Flow: the camera returns with TAKEPHOTO and the photo goes to the crop screen as INSER.
        // A successful crop returns to page 0's title, while a cancelled crop reopens the camera.
        // A cancelled camera ends the loop, since TAKEPHOTO handles only RESULT_OK.
        switch (requestCode) {
            case TAKEPHOTO:   //拍照返回处理逻辑
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Same path that the camera intent was given as EXTRA_OUTPUT in
                        // onTitleClick and below, so this is the photo just taken.
                        File temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cuotibang/cache", "cuotibang.jpg");
                        startPhotoZoom(Uri.fromFile(temp));
                        break;
                }

                break;
            case INSER:   //选择发布处理逻辑
                switch (resultCode) {
                    case Activity.RESULT_OK:   //如果插入发布则将界面切换到首页
                        // Resets both the shared title and the visible title, then tells the pager
                        // adapter its data changed.
                        titleStr = "全部题目";
                        main_tv_title.setText("全部题目");
                        myViewPageAdapter.notifyDataSetChanged();
                        break;
                    case Activity.RESULT_CANCELED:   //如果取消发布就弹出拍照框
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File dir1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cuotibang/cache");
                        // The directory is created before the camera is given a file inside it.
                        if (!dir1.exists()) {
                            dir1.mkdirs();
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                                .fromFile(new File(dir1, "cuotibang.jpg")));
                        startActivityForResult(intent, TAKEPHOTO);
                        break;

                }
                break;
        }
    }

    /**
     * 当显示主页的时候，显示当前标题
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        // The title is only refreshed when the fragment becomes visible again, picking up any
        // change to the static titleStr made while it was hidden.
        if (!hidden) {
            main_tv_title.setText(titleStr);
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * 插入图片裁切处理
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // The input is sent as a path String, while the output is sent as a File extra naming the
        // cache directory. The result returns to onActivityResult under INSER.
        Intent intent = new Intent(getActivity(), CroperActivity.class);
        intent.putExtra("inputPath", uri.getPath());
        intent.putExtra("outputPath", new File(getActivity().getCacheDir().getAbsolutePath()));
        startActivityForResult(intent, INSER);
    }

    /**
     * 初始化数据，加载ViewPager对应的fragment，加载对应下标图片
     */
    private void initData() {
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080-pixel-wide screen gives tabWidth 540.
        tabWidth = dm.widthPixels / 2; // tabWidth=屏幕分辨率宽度/2
        main_viewpager.setOnPageChangeListener(new MyPageChangeListener());
        list.add(new ReviewFragment());
        list.add(new ReviewTodayFragment());
        // The child fragment manager keeps the pages with this fragment, so they go and come back
        // with its view.
        myViewPageAdapter = new MyViewPageAdapter(getChildFragmentManager(), list);
        main_viewpager.setAdapter(myViewPageAdapter);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tab_line);
        // Crops the underline image to tabWidth - 1 by 4 pixels, e.g. 539x4 for tabWidth 540.
        // Bitmap.createBitmap throws IllegalArgumentException if tab_line is narrower or shorter
        // than that.
        Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, tabWidth - 1, 4);
        tab_indictor.setImageBitmap(b);
    }


    /**
     * 添加点击监听，根据ID不同进入相应的页面事件处理
     *
     * @param view
     */
    @OnClick({R.id.mian_ib_back, R.id.main_title1, R.id.main_title2, R.id.fabbutton})
    public void onTitleClick(View view) {
        switch (view.getId()) {
            case R.id.mian_ib_back:
                // Opens or closes the side menu found in onActivityCreated.
                home_slidingMenu.toggle();  //切换侧滑菜单
                break;
            case R.id.main_title1:
                // Title 1 scrolls back to x 0 and title 2 scrolls one screen width over, the
                // horizontal offset of the second page.
                main_viewpager.cutomerSmoothScrollTo(0, 0, 0, 0);
                break;
            case R.id.main_title2:
                main_viewpager.cutomerSmoothScrollTo(ScreenUtils.getScreenWidth(getActivity()), 0, 0, 1);
                break;
            case R.id.fabbutton:  //添加题目按钮
                // Same camera setup as the cancel branch in onActivityResult; both write to
                // cache/cuotibang.jpg so the TAKEPHOTO branch can find the file.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cuotibang/cache");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, "cuotibang.jpg")));
                startActivityForResult(intent, TAKEPHOTO);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registration in onActivityCreated; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 定制Adapter，获取FragmentManager，Fragment集合
     */
    private MyViewPageAdapter myViewPageAdapter;

    /**
     * Adds nothing to MyFragmentPagerAdapter; the page list comes from initData.
     */
    private class MyViewPageAdapter extends MyFragmentPagerAdapter {
        public MyViewPageAdapter(FragmentManager fm,
                                 ArrayList<Fragment> fragments) {
            super(fm, fragments);
        }
    }

    /**
     * 定制PageChange监听，实现点击划过相应标题和下标滑动操作
     */
    private class MyPageChangeListener implements CustomerViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            // A fresh matrix is built on every call, so the underline position depends only on the
            // current position and offset.
            Matrix matrix = new Matrix();
            switch (position) {
                case 0:
                    matrix.setTranslate(0, 0);
                    break;
                case 1:
                    matrix.setTranslate(tabWidth, 0);
                    break;
                default:
                    break;
            }
            // The base shift is 0 for page 0 and tabWidth for page 1, plus tabWidth times the
            // offset. For example, with tabWidth 540, position 0 and offset 0.5 give 270 pixels;
            // position 1 and offset 0 give 540.
            float t =   tabWidth * offset;
            matrix.postTranslate(t, 0);
            tab_indictor.setImageMatrix(matrix); //更改下标显示样式
        }

        @Override
        public void onPageSelected(int positon) {
            // Both titles are first reset to the normal color, so only the selected one ends up
            // green.
            main_title1.setTextColor(getResources().getColor(R.color.text_nomal));  //重置标题均为黑色
            main_title2.setTextColor(getResources().getColor(R.color.text_nomal));
            switch (positon) {
                case 0:   //如果定位到全部题目页面
                    main_tv_title.setText(titleStr); //根据当前布局，选中标题栏不同按钮即为相应子界面
                    main_iv_triangle.setVisibility(View.VISIBLE);
                    // Only page 0 keeps the title container clickable and shows the triangle; the
                    // selected title is made unclickable so tapping it again does nothing.
                    isFirstPage = true;
                    title_ll_container.setClickable(true);

                    main_title1.setTextColor(getResources().getColor(R.color.green));    //全部题目 标题，显示为绿色
                    main_title1.setClickable(false);
                    main_title2.setClickable(true);
                    break;
                case 1:
                    // Page 1 shows a fixed title instead of titleStr and hides the triangle.
                    main_tv_title.setText("今日复习"); //根据当前布局，选中标题栏不同按钮即为相应子界面
                    main_iv_triangle.setVisibility(View.GONE);
                    title_ll_container.setClickable(false);
                    isFirstPage = false;

                    main_title2.setTextColor(getResources().getColor(R.color.green));    //今日复习 标题，显示为绿色
                    main_title1.setClickable(true);
                    main_title2.setClickable(false);
                    break;
            }
        }
    }


}
