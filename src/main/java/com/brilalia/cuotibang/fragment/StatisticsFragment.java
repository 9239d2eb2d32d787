/*
 * Shows a statistics page for the current user: nickname, username, the total number of recorded
 * items, and a count for each subject and each wrong reason. onCreateView inflates the layout and
 * has xUtils fill the @ViewInject fields, so every view exists before onActivityCreated loads the
 * user info, hides the back button and calls initData. initData runs one WrongTopicInfoDAO query
 * per count view, using that view's hint text as the query key, and writes the number followed by
 * a fixed suffix. onHiddenChanged runs initData again whenever the fragment becomes visible, so
 * the counts pick up records added in the meantime.
 */
package com.brilalia.cuotibang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dao.WrongTopicInfoDAO;
import com.brilalia.cuotibang.util.UserInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class StatisticsFragment extends Fragment {

    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;

    @ViewInject(R.id.stat_nickname)
    private TextView stat_nickname;

    @ViewInject(R.id.stat_username)
    private TextView stat_username;

    @ViewInject(R.id.stat_totalcount)
    private TextView stat_totalcount;

    /**
     * Ten subject count views. The layout must give each one a hint holding the subject key that
     * querySubjectCount expects, because setSubjectCount uses only that hint to choose the
     * subject.
     */
    @ViewInject(R.id.stat_count_1)
    private TextView stat_count_math;
    @ViewInject(R.id.stat_count_2)
    private TextView stat_count_chinese;
    @ViewInject(R.id.stat_count_3)
    private TextView stat_count_english;
    @ViewInject(R.id.stat_count_4)
    private TextView stat_count_physics;
    @ViewInject(R.id.stat_count_5)
    private TextView stat_count_chemistry;
    @ViewInject(R.id.stat_count_6)
    private TextView stat_count_biology;
    @ViewInject(R.id.stat_count_7)
    private TextView stat_count_politics;
    @ViewInject(R.id.stat_count_8)
    private TextView stat_count_history;
    @ViewInject(R.id.stat_count_9)
    private TextView stat_count_geography;
    @ViewInject(R.id.stat_count_10)
    private TextView stat_count_other;

    /**
     * Six wrong-reason count views. Each is keyed by its hint in the same way, here for
     * queryWrongTypeCount.
     */
    @ViewInject(R.id.stat_count_b_1)
    private TextView stat_count_check_error;
    @ViewInject(R.id.stat_count_b_2)
    private TextView stat_count_blurry_memory;
    @ViewInject(R.id.stat_count_b_3)
    private TextView stat_count_calculate_error;
    @ViewInject(R.id.stat_count_b_4)
    private TextView stat_count_think_error;
    @ViewInject(R.id.stat_count_b_5)
    private TextView stat_count_careless;
    @ViewInject(R.id.stat_count_b_6)
    private TextView stat_count_b_other;

    /**
     * Set in onActivityCreated and read by initData for the two name labels, so initData must not
     * run before it is assigned.
     */
    UserInfo userInfo;
    /**
     * initData assigns a new DAO on every call, and setSubjectCount and setWrongTypeCount depend
     * on that assignment happening before they run.
     */
    private WrongTopicInfoDAO dao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_statistics, container, false);
        // Fills every @ViewInject field from rootView. If this is skipped, the fields stay null
        // and initData throws on its first setText.
        ViewUtils.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userInfo = UserInfo.getUserInfo(getActivity());
        ib_back.setVisibility(View.GONE);
        initData();
    }

    /**
     * Can run many times and overwrites every label each time. For example, a total of 12 is shown
     * as the fixed prefix, then 12, then the suffix. The two loops call the DAO sixteen times in
     * all.
     */
    private void initData() {
        stat_nickname.setText(userInfo.nickname);
        stat_username.setText(userInfo.username);
        dao = new WrongTopicInfoDAO(getActivity());
        stat_totalcount.setText("已录入" + dao.queryTotalCount() + "题");
        setSubjectCount(stat_count_math);
        setSubjectCount(stat_count_chinese);
        setSubjectCount(stat_count_english);
        setSubjectCount(stat_count_physics);
        setSubjectCount(stat_count_chemistry);
        setSubjectCount(stat_count_biology);
        setSubjectCount(stat_count_politics);
        setSubjectCount(stat_count_history);
        setSubjectCount(stat_count_geography);
        setSubjectCount(stat_count_other);
        setWrongTypeCount(stat_count_check_error);
        setWrongTypeCount(stat_count_blurry_memory);
        setWrongTypeCount(stat_count_calculate_error);
        setWrongTypeCount(stat_count_think_error);
        setWrongTypeCount(stat_count_careless);
        setWrongTypeCount(stat_count_b_other);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only when the fragment is shown again. Hiding it runs no queries.
        if (!hidden) {
            initData();
        }
    }

    private void setSubjectCount(TextView view) {
        // The hint doubles as the lookup key. A view with no hint makes getHint return null, and
        // toString then throws.
        String subject = view.getHint().toString();
        long number = dao.querySubjectCount(subject);
        view.setText(number + "题");
    }

    /**
     * Works like setSubjectCount, but counts by wrong reason instead of by subject.
     */
    private void setWrongTypeCount(TextView view) {
        String wrongType = view.getHint().toString();
        long number = dao.queryWrongTypeCount(wrongType);
        view.setText(number + "题");
    }

}
