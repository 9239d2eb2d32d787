/*
 * Settings tests for a logged-in user, run through the home screen. settings opens the setting
 * fragment from the menu via MessagesTest.menu, and follow takes over activities it starts. The
 * first test adds, renames and deletes custom subjects in a RecyclerView whose last row adds a new
 * subject, then checks the home subject filter. The second changes the password, opens about, logs
 * out, and logs in with the new password.
 */
package com.brilalia.cuotibang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilalia.cuotibang.activity.AboutUsActivity;
import com.brilalia.cuotibang.activity.CustomSubjectActivity;
import com.brilalia.cuotibang.activity.Home2Activity;
import com.brilalia.cuotibang.activity.ModifyPasswordActivity;
import com.brilalia.cuotibang.server.StubServer;
import com.brilalia.cuotibang.util.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J14: settings for a logged-in user: custom subjects, password, about, log out. */
public class SettingsTest extends AppTest {

    static View settings(Home2Activity home) {
        MessagesTest.menu(home, R.id.home_ll_setting);
        // getView is null if the fragment has not been created yet, which would fail the caller at
        // its first findViewById.
        return home.getSupportFragmentManager().findFragmentByTag("SettingFragment").getView();
    }

    private static View row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns null for positions not laid out, so after each
        // change the list gets pass(100) to rebind first.
        pass(100);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void add(RecyclerView rv, String name) {
        // The last adapter position is the add row, with an entry field and its own confirm
        // button.
        View last = row(rv, rv.getAdapter().getItemCount() - 1);
        ((EditText) last.findViewById(R.id.et_custom_subject_subjectname)).setText(name);
        last.findViewById(R.id.tv_custom_subject_confirm_last).performClick();
    }

    @Test
    public void customSubjectAddedRenamedDeletedShowsInFilter() {
        StubServer.addUser("13800000019", "123456", "小红", "g7");
        Home2Activity home = home();
        login(home, "13800000019", "123456");
        View settings = settings(home);
        shot(home, "9-settings");
        settings.findViewById(R.id.setting_rl_add_solution).performClick();
        CustomSubjectActivity custom = follow(home, CustomSubjectActivity.class);
        RecyclerView rv = custom.findViewById(R.id.rv_subject);
        // Leaving out the add row counts the subjects already shown. For example, 10 items give 9,
        // so the first custom subject lands at index 9.
        int builtIn = rv.getAdapter().getItemCount() - 1;

        add(rv, "数学");
        // A name that already exists is refused with a toast and adds no row.
        assertEquals("科目已经存在", ShadowToast.getTextOfLatestToast());
        add(rv, "物理");
        add(rv, "化学");
        // The built-ins plus the two custom subjects plus the add row.
        assertEquals(builtIn + 3, rv.getAdapter().getItemCount());
        View physics = row(rv, builtIn);
        // The first custom row is renamed in place, and the row at builtIn + 1 (the second custom
        // subject) is deleted. This leaves the built-ins, the renamed subject and the add row.
        physics.findViewById(R.id.iv_custom_subject_edit).performClick();
        ((EditText) physics.findViewById(R.id.et_custom_subject_subjectname)).setText("生物");
        physics.findViewById(R.id.tv_custom_subject_confirm).performClick();
        row(rv, builtIn + 1).findViewById(R.id.iv_custom_subject_delete).performClick();
        pass(100);
        shot(custom, "9-custom-subjects");
        // After the rename is confirmed, both confirm containers of that row are hidden again.
        assertEquals(View.GONE, row(rv, builtIn).findViewById(R.id.ll_custom_subject_confirmtainer_last).getVisibility());
        assertEquals(View.GONE, row(rv, builtIn).findViewById(R.id.ll_custom_subject_confirmtainer).getVisibility());
        // The add row, maybe on a holder that showed a subject, stays open when its field loses focus.
        View addRow = row(rv, builtIn + 1);
        addRow.findViewById(R.id.et_custom_subject_subjectname).requestFocus();
        addRow.findViewById(R.id.et_custom_subject_subjectname).clearFocus();
        assertTrue(addRow.findViewById(R.id.et_custom_subject_subjectname).isEnabled());
        assertEquals(View.GONE, addRow.findViewById(R.id.ll_custom_subject_optioncontainer).getVisibility());
        custom.findViewById(R.id.bt_right).performClick();
        assertTrue(custom.isFinishing());

        // The wrong-question list's subject filter offers the built-in subjects and 生物.
        MessagesTest.menu(home, R.id.lm_rl_mineWB);
        home.findViewById(R.id.ll_select_subject).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView subjects = popup.getContentView().findViewById(R.id.lv_data);
        List<String> names = new ArrayList<>();
        // Entry 0 is skipped, so names holds only the subject entries counted below.
        for (int i = 1; i < subjects.getAdapter().getCount(); i++) {
            names.add(((TextView) subjects.getAdapter().getView(i, null, subjects)
                    .findViewById(R.id.tv_subject)).getText().toString());
        }
        // The built-ins plus the one surviving custom subject; the deleted subject and the old
        // name must be gone.
        assertEquals(builtIn + 1, names.size());
        assertEquals("生物", names.get(builtIn));
        assertFalse(names.contains("物理") || names.contains("化学"));
        // The adapter index is builtIn + 1, one more than in names because names skipped entry 0.
        subjects.performItemClick(subjects.getAdapter().getView(builtIn + 1, null, subjects), builtIn + 1, 0);
        assertEquals("生物", ((TextView) home.findViewById(R.id.tv_subject_name)).getText().toString());
    }

    @Test
    public void passwordChangeAboutAndLogout() {
        StubServer.addUser("13800000029", "123456", "小刚", "g7");
        Home2Activity home = home();
        login(home, "13800000029", "123456");
        View settings = settings(home);

        settings.findViewById(R.id.setting_rl_revise_password).performClick();
        ModifyPasswordActivity modify = follow(home, ModifyPasswordActivity.class);
        ((EditText) modify.findViewById(R.id.modify_et_oldpw)).setText("123456");
        ((EditText) modify.findViewById(R.id.modify_et_newpw)).setText("abc");
        modify.findViewById(R.id.modify_bt_submit).performClick();
        shot(modify, "9-password");
        assertEquals("密码支持6到16位字符", ShadowToast.getTextOfLatestToast());
        ((EditText) modify.findViewById(R.id.modify_et_newpw)).setText("abc654");
        modify.findViewById(R.id.modify_bt_submit).performClick();
        // The change is sent to the server, and the screen finishes only after it succeeds.
        waitFor("the change", modify::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.setting_rl_aboutus).performClick();
        AboutUsActivity about = follow(home, AboutUsActivity.class);
        shot(about, "9-about");
        assertEquals("关于错题帮", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());

        settings.findViewById(R.id.setting_bt_exitcount).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confim).performClick();
        // The UserInfo is read before logout, and the wait polls its isLogin field. This relies on
        // getUserInfo returning the object that logout updates.
        UserInfo user = UserInfo.getUserInfo(home);
        waitFor("the logout", () -> !user.isLogin);
        pass(100);
        shot(home, "9-settings-logged-out");
        // Logged out, the fragment shows its login button and hides the custom subject row.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_bt_login).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_rl_add_solution).getVisibility());

        // The new password logs in.
        login(home, "13800000029", "abc654");
        assertTrue(user.isLogin);
    }
}
