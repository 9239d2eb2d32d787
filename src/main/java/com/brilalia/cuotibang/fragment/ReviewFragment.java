/*
 * Shows wrong-topic records from the local WrongTopicInfoDAO in a list, and lets the user add one
 * by photo, filter the list, open details or delete a record. Adding runs the camera, then
 * CroperActivity, then a reload. These steps are chained through onActivityResult by the request
 * codes SEEDETAIL, TAKEPHOTO and INSER. listInfo is the shared state: the adapter reads it, and
 * reloads, filters and deletes replace or change it before calling notifyDataSetChanged. Deletions
 * and detail edits are sent to the server as fire-and-forget POSTs carrying the stored cookie. A
 * broadcast receiver, registered when the activity is created and removed in onDestroy, reloads
 * the list on update, login and logout.
 */
package com.brilalia.cuotibang.fragment;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.activity.CroperActivity;
import com.brilalia.cuotibang.activity.LoginActivity;
import com.brilalia.cuotibang.activity.WrongTopicInfoDetailActivity;
import com.brilalia.cuotibang.dao.WrongTopicInfoDAO;
import com.brilalia.cuotibang.entity.WrongTopicInfo;
import com.brilalia.cuotibang.myenum.ReviewNodeEnum;
import com.brilalia.cuotibang.myenum.SubjectEnum;
import com.brilalia.cuotibang.util.DensityUtils;
import com.brilalia.cuotibang.util.L;
import com.brilalia.cuotibang.util.ScreenUtils;
import com.brilalia.cuotibang.util.T;
import com.brilalia.cuotibang.util.TimeUtils;
import com.brilalia.cuotibang.widget.MyListView;
import com.brilalia.cuotibang.widget.MyRadioGroup;
import com.faizmalkani.floatingactionbutton.FloatingActionButton;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class ReviewFragment extends Fragment implements View.OnClickListener {
    /**
     * Broadcast actions this fragment sends (add_topic, delete) or listens for; the receiver below
     * reacts only to updata, login and logout.
     */
    protected static final String ACTION_ADD_TOPIC = "add_topic";
    protected static final String ACTION_DELETE = "delete";
    protected static final String ACTION_LOGOUT = "logout";
    protected static final String ACTION_LOGIN = "login";
    protected static final String ACTION_UPDATA = "updata";
    /**
     * SEEDETAIL, TAKEPHOTO and INSER are the request codes handed to startActivityForResult and
     * matched in onActivityResult; TAKEPHOTO leads on to INSER, and a cancelled INSER leads back
     * to TAKEPHOTO.
     */
    private static final int SEEDETAIL = 1;
    private static final int TAKEPHOTO = 2;
    private static final int TAKEPHOTO_OK = 3;
    private static final int INSER = 4;
    private static final int INSER_OK = 5;
    private static final int DATAISEMPT = 12;

    @ViewInject(R.id.mian_ib_back)
    private TextView mian_ib_back;
    @ViewInject(R.id.review_lv)
    private MyListView review_lv;
    private FloatingActionButton fabbutton;
    /**
     * Rows shown by the adapter; every reload or filter replaces the whole list, so each change
     * must be followed by notifyDataSetChanged.
     */
    private List<WrongTopicInfo> listInfo;
    private WrongTopicInfoDAO wrongDao;
    private MyListAdapter myListAdapter;
    private PopupWindow popupDelete;
    private Context context;
    /**
     * Row index saved on long-click and read by the delete button in onClick; it points at the
     * right record only if the list is not replaced between the two.
     */
    private int position = 0;
    private TextView main_tv_title;
    private LinearLayout title_ll_container;
    private ImageView main_iv_triangle;
    private PopupWindow popupQuery;
    /**
     * The user_info preferences supply userId, the isLogin flag and the Set-Cookie value sent with
     * server requests.
     */
    private SharedPreferences userSp;
    private BitmapUtils bitmapUtils;
    private Handler handler = new Handler();
    /**
     * Current wrong-type choice from the query popup; 全部 means this filter is not applied.
     */
    private String queryWrongType = "全部";
    @ViewInject(R.id.main_rl_title)
    private RelativeLayout main_rl_title;
    /**
     * Current choice from the subject radio group; 全部 means this filter is not applied.
     */
    private String querySubject = "全部";
    /**
     * Progress drawables indexed by review-node order minus one, so orders 1 to 5 map to
     * progress_1 to progress_5.
     */
    private int[] nodeImage = new int[] { R.drawable.progress_1, R.drawable.progress_2, R.drawable.progress_3,
            R.drawable.progress_4, R.drawable.progress_5 };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_review, container, false);
        // Fills the @ViewInject fields from the inflated view and binds the @OnClick method before
        // any of them are used.
        ViewUtils.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // The DAO, preferences and bitmap loader must exist before initData runs, because the
        // first load and the adapter use them; the receiver registered here is paired with
        // unregisterReceiver in onDestroy.
        wrongDao = new WrongTopicInfoDAO(context);
        userSp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        bitmapUtils = new BitmapUtils(context);
        registerBoradcastReceiver();
        initUI();
        initData();
    }

    private void initUI() {
        // These views belong to the hosting activity's layout, not this fragment's view, so they
        // are looked up through getActivity(); initData needs them set first.
        main_tv_title = (TextView) getActivity().findViewById(R.id.main_tv_title);
        title_ll_container = (LinearLayout) getActivity().findViewById(R.id.title_ll_container);
        main_iv_triangle = (ImageView) getActivity().findViewById(R.id.main_iv_triangle);
        fabbutton = (FloatingActionButton) getActivity().findViewById(R.id.fabbutton);
    }

    private void initData() {
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        // First load, passing the current time to the DAO's ordered query.
        listInfo = wrongDao.findAllOrderBy(timeInMillis);
        review_lv.setOnItemClickListener(new MyItemClickListener());
        myListAdapter = new MyListAdapter();
        review_lv.setAdapter(myListAdapter);

        fabbutton.listenTo(review_lv);
        review_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener's own position parameter shadows the field, so the outer instance
                // is named explicitly to store the row for the delete button.
                ReviewFragment.this.position = position;
                // The delete popup is built once; its dismiss listener toggles the screen
                // background back, pairing with the toggle made just before each show.
                if (popupDelete == null) {
                    initDelete();
                    popupDelete.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            ScreenUtils.toggleScreenBackground(getActivity());
                        }
                    });
                }
                ScreenUtils.toggleScreenBackground(getActivity());
                popupDelete.showAtLocation(parent, Gravity.CENTER, 0, 0);
                return true;
            }
        });
        title_ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query popup is built on the first tap; the triangle flips up here and back
                // down in the popup's dismiss listener.
                if (popupQuery == null) {
                    intiQuery();
                }
                main_iv_triangle.setImageResource(R.drawable.triangle_black_up);
                popupQuery.showAsDropDown(v);
                ScreenUtils.toggleScreenBackground(getActivity());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case SEEDETAIL:
            // Reload only when the detail screen reports RESULT_OK, which also resets the title to
            // the unfiltered state; otherwise the current, possibly filtered, list stays.
            if (resultCode == getActivity().RESULT_OK) {
                long timeInMillis = Calendar.getInstance().getTimeInMillis();
                listInfo = wrongDao.findAllOrderBy(timeInMillis);
                main_tv_title.setText("全部题目");
            }
            myListAdapter.notifyDataSetChanged();
            // 查询出所有本地修改过的数据同步到服务器
            List<WrongTopicInfo> findAllChanged = wrongDao.findAllChanged();
            // Runs whatever the result code was, sending one POST per changed record with the
            // stored cookie; the empty callbacks leave the server's answer unhandled.
            for (WrongTopicInfo wrongTopicInfo : findAllChanged) {
                HttpUtils http = new HttpUtils();
                RequestParams params = new RequestParams();
                String cookie = userSp.getString("Set-Cookie", "");
                params.addHeader("Cookie", cookie);
                params.addHeader("Requested-With", "Terminal");
                params.addBodyParameter("wrongTopicId", wrongTopicInfo.getId());
                params.addBodyParameter("userId", wrongTopicInfo.getUserId());
                String wrongType = wrongTopicInfo.getWrongType();
                // wrongType is sent only when it is non-empty and not the literal text null; the
                // other fields are always sent.
                if (!TextUtils.isEmpty(wrongType) && !"null".equals(wrongType)) {
                    params.addBodyParameter("wrongType", wrongType);
                }
                params.addBodyParameter("remark", wrongTopicInfo.getRemark());
                // Booleans and numbers are turned into strings by appending an empty string, e.g.
                // true becomes "true" and a review count of 3 becomes "3".
                params.addBodyParameter("isEmphasis", wrongTopicInfo.isEmphasis() + "");
                params.addBodyParameter("isQuestion", wrongTopicInfo.isQuestion() + "");
                params.addBodyParameter("relativeQuestionId", wrongTopicInfo.getRelativedQuestionId());
                params.addBodyParameter("reviewNode", wrongTopicInfo.getReviewNode());
                params.addBodyParameter("reviewCount", wrongTopicInfo.getReviewCount() + "");
                params.addBodyParameter("nextReviewTime", wrongTopicInfo.getNextReviewTime() + "");
                http.send(HttpRequest.HttpMethod.POST, getString(R.string.syncWrongInfos), params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                });
            }
            break;
        case TAKEPHOTO:
            if (resultCode == getActivity().RESULT_OK) {
                // Reads back the same cache file the camera was told to write in onClickMethod or
                // the INSER cancel branch, and passes it on for cropping.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cuotibang/cache");
                File temp = new File(file, "cuotibang.jpg");
                startPhotoZoom(Uri.fromFile(temp));
            }
            break;
        case INSER:
            if (resultCode == getActivity().RESULT_OK) {
                // MainFragment.titleStr is a static field read elsewhere, so the title is reset
                // there as well as on screen.
                MainFragment.titleStr = "全部题目";
                main_tv_title.setText("全部题目");
                long timeInMillis = Calendar.getInstance().getTimeInMillis();
                // The size before and after the reload decides whether a topic was added; e.g. 4
                // rows before and 5 after sends add_topic, while an equal count sends nothing.
                int listInfoOldSize = listInfo.size();
                listInfo = wrongDao.findAllOrderBy(timeInMillis);
                if (listInfo.size() != listInfoOldSize) {
                    Intent intent = new Intent();
                    intent.setAction("add_topic");
                    getActivity().sendBroadcast(intent);
                }

                if (myListAdapter != null) {
                    myListAdapter.notifyDataSetChanged();
                }
            } else if (resultCode == getActivity().RESULT_CANCELED) {
                // Cancelling the crop screen starts the camera again with the same output file, so
                // the user returns to taking the photo.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cuotibang/cache");
                if (!file.exists()) {
                    file.mkdirs();
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(file, "cuotibang.jpg")));
                startActivityForResult(intent, TAKEPHOTO);
            }
            break;
        }
    }

    @OnClick(R.id.fabbutton)
    public void onClickMethod(View view) {
        switch (view.getId()) {
        case R.id.fabbutton:
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The cache directory is created if absent so the camera can write cuotibang.jpg
            // there; the TAKEPHOTO branch reads the same path back.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cuotibang/cache");
            if (!file.exists()) {
                file.mkdirs();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(file, "cuotibang.jpg")));
            startActivityForResult(intent, TAKEPHOTO);
            break;
        }
    }

    private void intiQuery() {
        // Builds the filter popup once: the two radio groups record their chosen text into the
        // query fields, and the submit button turns those fields into a DAO query.
        View rootView = View.inflate(getActivity(), R.layout.item_home_select, null);
        popupQuery = new PopupWindow(rootView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        MyRadioGroup review_mrg_subject = (MyRadioGroup) rootView.findViewById(R.id.review_mrg_subject);
        review_mrg_subject.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                RadioButton querySubjectRB = (RadioButton) group.findViewById(checkedId);
                // Only the label text is kept, so the submit logic compares it against the literal
                // 全部.
                querySubject = querySubjectRB.getText().toString();
            }
        });

        MyRadioGroup review_mrg_wrongtype = (MyRadioGroup) rootView.findViewById(R.id.review_mrg_wrongtype);
        review_mrg_wrongtype.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                RadioButton queryWrongTypeRB = (RadioButton) group.findViewById(checkedId);
                queryWrongType = queryWrongTypeRB.getText().toString();
            }
        });

        Button home_select_bt_submit = (Button) rootView.findViewById(R.id.home_select_bt_submit);
        home_select_bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records are always restricted to the stored userId, falling back to visitor when
                // none is saved.
                String userId = userSp.getString("userId", "visitor");
                StringBuffer sb = new StringBuffer();

                Selector selector = Selector.from(WrongTopicInfo.class).where("userId", "=", userId);
                // A subject-group choice other than 全部 adds the condition isEmphasis = true and
                // puts 重点 in the title.
                if (!querySubject.equals("全部")) {
                    selector.and("isEmphasis", "=", true);
                    sb.append("重点");
                }
                // A wrong-type choice other than 全部 is mapped through SubjectEnum.instanceOfText
                // and matched against the subject column, and its text is appended to the title.
                if (!queryWrongType.equals("全部")) {
                    selector.and("subject", "=", SubjectEnum.instanceOfText(queryWrongType).name());
                    sb.append(queryWrongType);
                }
                // With both choices at 全部 the buffer stays empty and the title falls back to 全部题目;
                // with both set, the title reads 重点 followed by the wrong-type text.
                if (!TextUtils.isEmpty(sb.toString())) {
                    MainFragment.titleStr = sb.toString();
                } else {
                    MainFragment.titleStr = "全部题目";
                }
                main_tv_title.setText(MainFragment.titleStr);
                // Fewest reviews first, and the newest createTime first among equal counts; e.g.
                // counts 2, 0, 0 come out as the two zeros (newer one first), then the 2.
                selector.expr(" ORDER BY reviewCount , createTime DESC");
                listInfo = wrongDao.queryByQuery(selector);
                myListAdapter.notifyDataSetChanged();
                popupQuery.dismiss();
            }
        });

        // Focusable and given a background drawable so the back key can dismiss it; touches
        // outside do not.
        popupQuery.setFocusable(true);
        popupQuery.setBackgroundDrawable(new BitmapDrawable());
        popupQuery.setOutsideTouchable(false);
        // Dismissal undoes the background toggle made when the popup was shown and points the
        // triangle down again.
        popupQuery.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.toggleScreenBackground(getActivity());
                main_iv_triangle.setImageResource(R.drawable.triangle_black_down);
            }
        });
    }

    /**
     * Reads listInfo directly; getItem and getItemId return placeholders, so the click handlers
     * work from the position alone.
     */
    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // When the list is empty it is disabled and one placeholder row is reported; e.g. 0
            // records gives a count of 1 and no clicks, while 3 records gives 3.
            if (listInfo.size() == 0) {
                review_lv.setEnabled(false);
            } else {
                review_lv.setEnabled(true);
            }
            return listInfo.size() == 0 ? 1 : listInfo.size();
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
            View itemRoot = null;
            // A new view is inflated on every call and convertView is not reused; an empty list
            // yields the item_review_black placeholder row.
            if (listInfo.size() == 0) {
                itemRoot = View.inflate(context, R.layout.item_review_black, null);
            } else {
                WrongTopicInfo wrongTopicInfo = listInfo.get(position);
                itemRoot = View.inflate(context, R.layout.item_review_list, null);
                TextView review_tv_subject = (TextView) itemRoot.findViewById(R.id.review_tv_subject);
                TextView review_tv_createTime = (TextView) itemRoot.findViewById(R.id.review_tv_createTime);
                ImageView review_photo = (ImageView) itemRoot.findViewById(R.id.review_photo);
                ImageView review_nodePhoto = (ImageView) itemRoot.findViewById(R.id.review_nodePhoto);
                String subject = wrongTopicInfo.getSubject();

                L.e(position + "..............." + subject);
                // A subject that is not a known SubjectEnum value, or is the text null, shows 错误
                // instead of a label.
                if (SubjectEnum.isInstance(subject) && !"null".equals(subject)) {
                    review_tv_subject.setText(SubjectEnum.instanceOf(subject).getText());
                } else {
                    review_tv_subject.setText("错误");
                }
                review_tv_createTime.setText(TimeUtils.convertTime(wrongTopicInfo.getCreateTime()));
                // The thumbnail is loaded from the photo folder by photoId, the same path the
                // delete branch of onClick removes.
                File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/cuotibang/photo", wrongTopicInfo.getPhotoId() + ".jpg");

                bitmapUtils.display(review_photo, file.getAbsolutePath());
                // The ReviewNodeEnum order must be between 1 and 5 for the index into nodeImage to
                // be in range.
                review_nodePhoto.setImageResource(nodeImage[ReviewNodeEnum.instanceOf(wrongTopicInfo.getReviewNode()).getOrder() - 1]);
            }
            return itemRoot;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made from onActivityCreated, so the receiver does not
        // outlive the fragment.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    private class MyItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Details open only when isLogin is true; otherwise the login screen is started and a
            // toast asks the user to sign in.
            if (userSp.getBoolean("isLogin", false)) {
                Intent intent = new Intent(context, WrongTopicInfoDetailActivity.class);
                Bundle bundle = new Bundle();
                // The whole current list and the tapped position are passed, so the detail screen
                // sees the same filtered order as this list.
                bundle.putSerializable("infoList", (Serializable) listInfo);
                intent.putExtras(bundle);
                intent.putExtra("position", position);
                startActivityForResult(intent, SEEDETAIL);
            } else {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
                T.show(getActivity(), "请先登录", Toast.LENGTH_SHORT);
            }
        }
    }

    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent(getActivity(), CroperActivity.class);
        intent.putExtra("inputPath", uri.getPath());
        // outputPath is passed as a File extra naming the app cache directory, while inputPath is
        // a plain path string.
        intent.putExtra("outputPath", new File(getActivity().getCacheDir().getAbsolutePath()));
        startActivityForResult(intent, INSER);
    }

    private void initDelete() {
        // 弹窗中的点击事件由本类的 onClick 处理
        View rootView = View.inflate(context, R.layout.item_detail_delete, null);
        Button detail_delete_delete = (Button) rootView.findViewById(R.id.detail_delete_delete);
        detail_delete_delete.setOnClickListener(this);
        Button detail_delete_cancel = (Button) rootView.findViewById(R.id.detail_delete_cancel);
        detail_delete_cancel.setOnClickListener(this);
        // A fixed width of 230 dp converted to pixels, with height wrapping the content.
        popupDelete = new PopupWindow(rootView, DensityUtils.dp2px(context, 230), ActionBar.LayoutParams.WRAP_CONTENT);
        // Focusable, with a background and outside touch enabled, so a tap outside or the back key
        // closes it and the dismiss listener restores the background.
        popupDelete.setFocusable(true);
        popupDelete.setBackgroundDrawable(new BitmapDrawable());
        popupDelete.setOutsideTouchable(true);
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // delete and add_topic are accepted by this filter but match no branch in onReceive, so
        // they cause no change here.
        myIntentFilter.addAction(ACTION_UPDATA);
        myIntentFilter.addAction(ACTION_DELETE);
        myIntentFilter.addAction(ACTION_LOGOUT);
        myIntentFilter.addAction(ACTION_LOGIN);
        myIntentFilter.addAction(ACTION_ADD_TOPIC);

        // 注册广播
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // updata, logout and login each reload every record ordered by the current time and
            // refresh the adapter, discarding any active filter; the DAO is rebuilt from the
            // receiver's context.
            String action = intent.getAction();
            if (action.equals(ACTION_UPDATA)) {
                long timeInMillis = Calendar.getInstance().getTimeInMillis();
                wrongDao = new WrongTopicInfoDAO(context);
                listInfo = wrongDao.findAllOrderBy(timeInMillis);
                // The null check covers a broadcast that arrives before initData has created the
                // adapter.
                if (myListAdapter != null) {
                    myListAdapter.notifyDataSetChanged();
                }
            } else if (action.equals(ACTION_LOGOUT)) {
                long timeInMillis = Calendar.getInstance().getTimeInMillis();
                wrongDao = new WrongTopicInfoDAO(context);
                listInfo = wrongDao.findAllOrderBy(timeInMillis);

                if (myListAdapter != null) {
                    myListAdapter.notifyDataSetChanged();
                }
            } else if (action.equals(ACTION_LOGIN)) {
                long timeInMillis = Calendar.getInstance().getTimeInMillis();
                wrongDao = new WrongTopicInfoDAO(context);
                listInfo = wrongDao.findAllOrderBy(timeInMillis);
                if (myListAdapter != null) {
                    myListAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.detail_delete_delete:
            // The record is removed from memory and from the DAO before the server is contacted,
            // so the local delete neither waits on nor depends on the POST.
            WrongTopicInfo wrongTopicInfo = listInfo.get(position);
            listInfo.remove(position);
            wrongDao.delete(wrongTopicInfo);
            File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/cuotibang/photo", wrongTopicInfo.getPhotoId() + ".jpg");
            // The photo is removed only when the file exists and the record is not a question-bank
            // entry.
            if (file.exists()) {
                if (!wrongTopicInfo.isQuestion()) {
                    // 不是题库的图片删除
                    file.delete();
                }
            }
            popupDelete.dismiss();
            myListAdapter.notifyDataSetChanged();
            Intent intent = new Intent();
            intent.setAction(ACTION_DELETE);
            // Other listeners learn the deleted record's id through the delete broadcast.
            intent.putExtra("deleteId", wrongTopicInfo.getId());
            getActivity().sendBroadcast(intent);

            // Server removal sends only the id with the stored cookie; the empty callbacks ignore
            // the outcome.
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            String Cookie = userSp.getString("Set-Cookie", "");
            params.addHeader("Cookie", Cookie);
            params.addHeader("Requested-With", "Terminal");
            params.addBodyParameter("wrongTopicId", wrongTopicInfo.getId());
            http.send(HttpRequest.HttpMethod.POST, getString(R.string.removeWrong), params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                }

            });

            break;
        case R.id.detail_delete_cancel:
            // Cancel only closes the popup; its dismiss listener restores the screen background.
            popupDelete.dismiss();
            break;
        default:
            break;
        }
    }
}
