/*
 * Shows the signed-in user's own questions in a pull-to-refresh list, read page by page from a
 * local DAO, and marks questions that have a new answer with a red dot on each row. A broadcast
 * receiver shows or hides a badge on the back button, and the fragment asks for the badge state
 * once its activity exists. onActivityCreated must run before the other methods, since it builds
 * the DAO, preferences, adapter and badge they use. saveQuestion posts the user id with the saved
 * cookie to fetch the question list, stores the parsed records through the DAO and starts photo
 * downloads, which downloadImage writes under the external photo folder.
 */
package com.brilalia.cuotibang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.activity.QuestionDetailActivity;
import com.brilalia.cuotibang.dao.QuestionInfoDAO;
import com.brilalia.cuotibang.entity.QuestionInfo;
import com.brilalia.cuotibang.myenum.SubjectEnum;
import com.brilalia.cuotibang.util.DensityUtils;
import com.brilalia.cuotibang.widget.BadgeView;
import com.brilalia.cuotibang.widget.SlidingMenu;
import com.brilalia.cuotibang.widget.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyaskFragment extends Fragment {
    @ViewInject(R.id.myask_pulllistview)
    private XListView myask_pulllistview;
    @ViewInject(R.id.mian_ib_back)
    private ImageButton mian_ib_back;
    private MyListAdapter myListAdapter;
    private QuestionInfoDAO questionDao;
    /**
     * Backing data for MyListAdapter, which reads this field directly; the code replaces or
     * extends it and then calls notifyDataSetChanged so the list redraws.
     */
    private List<QuestionInfo> questionList = new ArrayList<>();
    private TextView main_tv_title;
    private SlidingMenu home_slidingMenu;
    /**
     * Offset passed to QueryPage: reset to 0 on refresh and raised by 5 on each load-more, e.g. 0,
     * then 5, then 10.
     */
    private int offset = 0;
    private RefrashListener refrashListener;
    private SharedPreferences userSp;
    private SharedPreferences appSp;
    private Context context;
    /**
     * Count of row dots made visible by getView and not yet cleared by a click; when clicks bring
     * it to 0, a dismiss broadcast is sent.
     */
    private int redPointNum = 0;


    /**
     * Actions the receiver listens for; the last one is the action this fragment sends when its
     * last row dot is cleared.
     */
    protected static final String ACTION_ROOT_SHOW_POINT = "root_show_point";
    protected static final String ACTION_ROOT_DISMISS_POINT = "root_dismiss_point";
    protected static final String ACTION_ROOT_REQUEST_POINT = "root_request_point";
    protected static final String ACTION_REQUEST_DISMIS_ASK_POINT = "ask_request_dismis_point";

    /**
     * Shows or hides the back-button badge on broadcast; each call checks the current state first
     * so show and hide are not repeated.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_ROOT_SHOW_POINT)) {
                if (!rootBadgeView.isShown()) {
                    rootBadgeView.show();
                }
            } else if (action.equals(ACTION_ROOT_DISMISS_POINT)) {
                if (rootBadgeView.isShown()) {
                    rootBadgeView.hide();
                }
            }
        }
    };

    /**
     * Created in initRedpoint; the receiver dereferences it, so it must exist before the receiver
     * is registered.
     */
    private BadgeView rootBadgeView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myask, container, false);
        // Binds the @ViewInject fields and the @OnClick method to views in the inflated layout;
        // those fields are null until this runs.
        ViewUtils.inject(this, view);
        return view;
    }

    private void initRedpoint() {
        // Attaches the badge to the back button; margins are given in dp and turned into pixels
        // for the device density.
        rootBadgeView = new BadgeView(getActivity(), mian_ib_back);
        rootBadgeView.setBackgroundResource(R.drawable.red_point);
        rootBadgeView.setTextSize(4);
        rootBadgeView.setBadgeMargin(DensityUtils.dp2px(getActivity(), 6), DensityUtils.dp2px(getActivity(), 8));
    }

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_ROOT_SHOW_POINT);
        myIntentFilter.addAction(ACTION_ROOT_DISMISS_POINT);
        myIntentFilter.addAction(ACTION_ROOT_REQUEST_POINT);
        // Registered on the host activity and unregistered in onDestroy, so the receiver lives as
        // long as this fragment.
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // The title and sliding menu belong to the host activity's layout, not to this fragment's
        // view, so they are found through getActivity().
        main_tv_title = (TextView) getActivity().findViewById(R.id.main_tv_title);
        home_slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.home_slidingMenu);
        main_tv_title.setText("我的提问");
        questionDao = new QuestionInfoDAO(context);
        appSp = getActivity().getSharedPreferences("app_info", Context.MODE_PRIVATE);
        userSp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);

        // Badge first, then receiver, then the request broadcast: onReceive uses rootBadgeView, so
        // it has to exist before any broadcast can arrive.
        initRedpoint();
        registerBoradcastReceiver();

        // Loads the first page before the adapter is attached, so the first getCount already sees
        // data.
        questionList = questionDao.QueryPage(offset);

        myask_pulllistview.setPullRefreshEnable(true);
        myask_pulllistview.setPullLoadEnable(true);
        refrashListener = new RefrashListener();
        myask_pulllistview.setXListViewListener(refrashListener);
        myask_pulllistview.setOnItemClickListener(new MyItemclickListener());
        myListAdapter = new MyListAdapter();
        myask_pulllistview.setAdapter(myListAdapter);

        // Asks for the current badge state once the receiver is in place.
        Intent requestIntent = new Intent();
        requestIntent.setAction(ACTION_ROOT_REQUEST_POINT);
        getActivity().sendBroadcast(requestIntent);


    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs only when the fragment becomes visible again. Logged in: reload page 0 only if
        // MainFragment.hasInsert is set, then clear that flag. Logged out: swap in an empty list
        // so the adapter shows the placeholder row.
        if (!hidden) {
            boolean isLogin = userSp.getBoolean("isLogin", false);
            if (isLogin) {
                if (MainFragment.hasInsert) {
                    offset = 0;
                    questionList = questionDao.QueryPage(offset);
                    myListAdapter.notifyDataSetChanged();
                    MainFragment.hasInsert = false;
                }
            } else {
                if (questionList != null && questionList.size() != 0) {
                    questionList = new ArrayList<>();
                    myListAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    private void initListData() {
        if (questionList != null || questionList.size() != 0) {
            return;
        }
        questionList = questionDao.QueryPage(0);
        myListAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.mian_ib_back)
    public void clickMethod(View view) {
        switch (view.getId()) {
            case R.id.mian_ib_back:
                // The back button opens or closes the host activity's sliding menu.
                home_slidingMenu.toggle();
                break;
        }
    }

    private class MyItemclickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            // List positions are one ahead of questionList indexes here, so position 1 maps to
            // questionList.get(0).
            final QuestionInfo questionInfo = questionList.get(position - 1);
            // getView clears the saved flag when it shows the dot, so the shown dot marks the row.
            ImageView ask_redpoint = (ImageView) view.findViewById(R.id.ask_redpoint);
            if (ask_redpoint.getVisibility() == View.VISIBLE) {
                ask_redpoint.setVisibility(View.GONE);
                // Clearing a visible dot lowers the counter; e.g. with two dots shown, the second
                // click brings it to 0 and sends the dismiss broadcast.
                redPointNum--;
                if (redPointNum == 0) {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_REQUEST_DISMIS_ASK_POINT);
                    getActivity().sendBroadcast(intent);
                }
            }

            // The question is passed to QuestionDetailActivity as an extra, so QuestionInfo must
            // be serializable or parcelable.
            Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
            intent.putExtra("questionInfo", questionInfo);
            getActivity().startActivity(intent);
        }
    }

    private class RefrashListener implements XListView.IXListViewListener {

        /**
         * Pull-down refresh replaces the list with page 0; onLoad then redraws it and closes the
         * header.
         */
        @Override
        public void onRefresh() {
            offset = 0;
            questionList = questionDao.QueryPage(offset);
            onLoad();
        }

        @Override
        public void onLoadMore() {
            offset = offset + 5;
            questionList.addAll(questionDao.QueryPage(offset));
            onLoad();
        }
    }

    private class MyListAdapter extends BaseAdapter {
        /**
         * Loads row photos from file paths into ImageViews.
         */
        private BitmapUtils bitmapUtils = new BitmapUtils(context);

        @Override
        public int getCount() {
            if (questionList.size() == 0) {
                // Disables the list while it is empty, so the single placeholder row cannot be
                // pulled or clicked.
                myask_pulllistview.setEnabled(false);
            } else {
                myask_pulllistview.setEnabled(true);
            }
            // an empty list still shows one placeholder row
            return questionList.size() != 0 ? questionList.size() : 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionInfo questionInfo = null;
            View rootView;

            if (questionList.size() == 0) {
                rootView = View.inflate(context, R.layout.item_myask_black, null);
            } else {
                questionInfo = questionList.get(position);
                rootView = View.inflate(context, R.layout.item_ask_list, null);
                TextView myask_tv_subject = (TextView) rootView.findViewById(R.id.myask_tv_subject);
                ImageView ask_redpoint = (ImageView) rootView.findViewById(R.id.ask_redpoint);
                TextView myask_tv_remark = (TextView) rootView.findViewById(R.id.myask_tv_remark);
                ImageView myask_photo = (ImageView) rootView.findViewById(R.id.myask_photo);

                myask_tv_remark.setText(questionInfo.getRemark());
                myask_tv_subject.setText(SubjectEnum.instanceOf(questionInfo.getSubject()).getText());
                // A new answer shows the dot only once: the flag is cleared and saved right away,
                // so later redraws of the row leave the dot hidden.
                if (questionInfo.isHasNewAnswer()) {
                    redPointNum++;
                    ask_redpoint.setVisibility(View.VISIBLE);
                    questionInfo.setHasNewAnswer(false);
                    questionDao.saveOrUpdate(questionInfo);
                }
                // Photo path is the saved photoPath prefix plus photoId plus .jpg.
                bitmapUtils.display(myask_photo, appSp.getString("photoPath", "") + questionInfo.getPhotoId() + ".jpg");
            }
            return rootView;
        }


    }

    /**
     * Redraws the list and closes both pull header and footer, whichever started the load.
     */
    private void onLoad() {
        myListAdapter.notifyDataSetChanged();
        myask_pulllistview.stopRefresh();
        myask_pulllistview.stopLoadMore();
        myask_pulllistview.setRefreshTime("刚刚");
    }

    public void saveQuestion() {

        // Local list that hides the field of the same name; parsed records go to the DAO, not to
        // the adapter.
        final List<QuestionInfo> questionList = new ArrayList<>();

        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // Reuses the saved session cookie and adds a Requested-With header on the request.
        String cookie = userSp.getString("Set-Cookie", "");
        params.addHeader("Cookie", cookie);
        params.addHeader("Requested-With", "Terminal");

        String userId = userSp.getString("userId", "");
        params.addBodyParameter("userId", userId);

        http.send(HttpRequest.HttpMethod.POST, getString(R.string.getQuestionList), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Integer division accepts codes 200 to 399: 200/200 and 399/200 give 1, while
                    // 199 gives 0 and 400 gives 2.
                    if (code / 200 == 1) {
                        jsonObject.getString("result");
                        // Expects the body to carry a result object holding a list array; a
                        // missing key throws JSONException, which is caught below and ends
                        // parsing.
                        JSONObject ListJson = jsonObject.getJSONObject("result");
                        JSONArray jsonArray = ListJson.getJSONArray("list");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            QuestionInfo questionInfo = new QuestionInfo();
                            JSONObject quedtionJson = jsonArray.getJSONObject(i);
                            String questionId = quedtionJson.getString("questionId");
                            String belongUserId = quedtionJson.getString("belongUserId");
                            String photoId = quedtionJson.getString("photoId");
                            String belongGrade = quedtionJson.getString("belongGrade");
                            String belongSubject = quedtionJson.getString("belongSubject");
                            String remark = quedtionJson.getString("remark");
                            String questionStatus = quedtionJson.getString("questionStatus");
                            Boolean hasNewAnswer = quedtionJson.getBoolean("hasNewAnswer");
                            Long createTime = quedtionJson.getLong("createTime");
                            // Read with get rather than getLong so a JSON null does not throw.
                            Object objectLong = quedtionJson.get("changeTime");
                            Long changeTime = null;
                            // changeTime may come back as JSON null
                            if (objectLong != null) {
                                // JSON null turns into the text null, which is skipped; any other
                                // value is parsed as a long, e.g. 1500 gives 1500.
                                String valueOf = String.valueOf(objectLong);
                                if (!valueOf.equals("null")) {
                                    changeTime = Long.valueOf(valueOf);
                                }
                            }

                            questionInfo.setId(questionId);
                            questionInfo.setUserId(belongUserId);
                            questionInfo.setPhotoId(photoId);
                            questionInfo.setGrade(belongGrade);
                            questionInfo.setSubject(belongSubject);
                            questionInfo.setRemark(remark);
                            questionInfo.setCreateTime(createTime);
                            if (changeTime != null) {
                                questionInfo.setChangeTime(changeTime);
                            }
                            questionInfo.setHasNewAnswer(hasNewAnswer);
                            questionInfo.setStatus(questionStatus);

                            // Checks the photo folder for the file and starts a download when it
                            // is absent.
                            File file = new File(appSp.getString("photoPath", ""), photoId);
                            if (!file.exists()) {
                                downloadImage(photoId);
                            }
                            questionList.add(questionInfo);
                        }
                        // Saves the whole batch in one DAO call, and only when at least one record
                        // was parsed.
                        if (questionList != null && questionList.size() != 0) {
                            questionDao.saveOrUpdateAll(questionList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    public void downloadImage(String photoId) {
        // Photos live in a fixed folder on external storage, named by photoId plus .jpg.
        String photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cuotibang/photo/";
        String filePath = photoDir + photoId + ".jpg";
        File file = new File(filePath);
        // Stops when the resolved path falls outside the photo folder, e.g. a photoId containing
        // .. segments.
        if (!isInsideFolder(file, new File(photoDir))) {
            return;
        }
        if (!file.exists()) {
            HttpUtils httpUtil = new HttpUtils();
            RequestParams params = new RequestParams();

            String cookie = userSp.getString("Set-Cookie", "");
            params.addHeader("Cookie", cookie);
            params.addHeader("Requested-With", "Terminal");

            // The download URL comes from a format string resource with photoId as its argument.
            String url = getString(R.string.intentPhotoPath, photoId);
            // Writes the response straight to filePath; both callbacks are empty, so the result is
            // not reported.
            httpUtil.download(HttpRequest.HttpMethod.GET, url, filePath, params, new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                        }
                    }

            );
        }
    }

    /**
     * Compares canonical paths, with .. and links resolved. The trailing separator stops a sibling
     * folder such as photo2 from matching the prefix photo. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File file, File folder) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

}
