/*
 * Drives a consult from question to played reply through AppTest's helpers and the stub server,
 * whose data is fresh for each test. A new user reaches home, adds two questions through
 * DetailTest, and opens the English one. The user is then sent through login from the detail
 * screen and types a question. Next, the test seeds a teacher's voice reply directly on the
 * server. Finally, it reopens the thread to check the reply row and play the voice.
 */
package com.brilalia.cuotibang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalia.cuotibang.activity.ConsultTeacherActivity;
import com.brilalia.cuotibang.activity.Home2Activity;
import com.brilalia.cuotibang.activity.LoginActivity;
import com.brilalia.cuotibang.activity.WrongTopicInfoDetail2Activity;
import com.brilalia.cuotibang.server.StubServer;
import com.brilalia.cuotibang.util.AudioPlayer;
import com.brilalia.cuotibang.util.AudioPlayerManager;
import com.brilalia.cuotibang.util.PlayerManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * Asking a teacher about a question (ConsultTeacherActivity): the question goes up (uploadConsult),
 * the thread comes down (downloadConsult) with a teacher's voice reply, which plays.
 */
public class ConsultTest extends AppTest {

    @Test
    public void questionAndVoiceReplyShowInTheThread() throws Exception {
        // Registers the account whose phone and password the login screen is given below.
        StubServer.addUser("13800000001", "123456", "小明", "");
        Home2Activity home = home();
        DetailTest.addTwoQuestions(home, false);
        WrongTopicInfoDetail2Activity detail = DetailTest.openCard(home, R.id.rv_no_adept, 0);
        // This question's id keys the server's consult records, which are read back by index
        // below.
        String id = DetailTest.find(detail, "英语").getWrongTopicId();

        // Asking needs a login: the login screen opens over the detail.
        detail.findViewById(R.id.bt_advisory_tacher).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The toast is checked first; follow then asserts that the detail screen started
        // LoginActivity.
        LoginActivity login = follow(detail, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_et_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_et_password)).setText("123456");
        login.findViewById(R.id.login_bt_submit).performClick();
        waitFor("the login", login::isFinishing);

        detail.findViewById(R.id.bt_advisory_tacher).performClick();
        ConsultTeacherActivity consult = DetailTest.open(detail, ConsultTeacherActivity.class);
        consult.findViewById(R.id.tv_confirm).performClick();
        // An empty question is rejected with this toast, so the later count of 1 holds only the
        // typed question.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        EditText ask = consult.findViewById(R.id.et_ask);
        ask.setText("第二步怎么来的？");
        consult.findViewById(R.id.tv_confirm).performClick();
        ListView thread = consult.findViewById(R.id.lv_consult);
        waitFor("the question in the thread", () -> thread.getAdapter().getCount() == 1);
        // After sending, the input box is cleared.
        assertEquals("", ask.getText().toString());
        assertEquals("第二步怎么来的？", StubServer.consults(id).get(0).get("remark").getAsString());
        // Closing the screen here makes the next open download the thread again, now with the
        // reply.
        consult.findViewById(R.id.ib_back).performClick();

        // A teacher answers with a voice; the thread shows it when opened again.
        byte[] voice = "#!AMR\n voice".getBytes("UTF-8");
        // The 5 is the voice length in seconds that the row shows as 5秒; the bytes are compared
        // with the downloaded file later.
        StubServer.addTeacherReply(id, "看第三行", voice, 5);
        // Record 1 is the teacher's reply; its voiceId names the local .amr file the app writes.
        String voiceId = StubServer.consults(id).get(1).get("voiceId").getAsString();
        detail.findViewById(R.id.bt_advisory_tacher).performClick();
        ConsultTeacherActivity again = DetailTest.open(detail, ConsultTeacherActivity.class);
        ListView thread2 = again.findViewById(R.id.lv_consult);
        waitFor("the reply in the thread", () -> thread2.getAdapter().getCount() == 2);
        // Lets the list lay out its rows so getChildAt(1) is the reply row.
        pass(100);
        View reply = thread2.getChildAt(1);
        assertEquals("李 老师", ((TextView) reply.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("看第三行", ((TextView) reply.findViewById(R.id.tv_remark)).getText().toString());
        assertEquals("5秒", ((TextView) reply.findViewById(R.id.tv_aud_len)).getText().toString());
        // A visible red point marks the voice as not yet played; it is expected gone once playing
        // starts.
        assertEquals(View.VISIBLE, reply.findViewById(R.id.iv_redpion).getVisibility());
        shot(again, "6-consult-reply");

        // The voice is fetched, then played.
        File local = new File(MyApplication.FILE_PATH_AUDIO + voiceId + ".amr");
        // Robolectric's media player plays only sources it has info for; a 60000 ms length with no
        // preparation delay keeps it playing through the checks.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        reply.findViewById(R.id.rl_playing).performClick();
        AudioPlayerManager manager = PlayerManager.getAudioPlayer(again);
        // The download runs before playback, so the file is complete once the status reaches 1.
        waitFor("the voice playing", () -> manager.isPlayStatus == 1);
        assertArrayEquals(voice, Files.readAllBytes(local.toPath()));
        // The playing MediaPlayer is reached through AudioPlayerManager's static player field.
        MediaPlayer player = ((AudioPlayer) ReflectionHelpers.getStaticField(AudioPlayerManager.class, "player")).mediaPlayer;
        assertTrue(player.isPlaying());
        pass(100);
        // The row is looked up again after the looper runs, so the checks see it as redrawn for
        // playing.
        View playing = thread2.getChildAt(1);
        assertEquals(View.GONE, playing.findViewById(R.id.iv_redpion).getVisibility());
        assertTrue(playing.findViewById(R.id.iv_status_play).getBackground() instanceof AnimationDrawable);
        shot(again, "6-consult-playing");
    }
}
