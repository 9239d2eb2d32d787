/*
 * Tests for the two older download services, each started through Robolectric's service
 * controller. The @Before method writes the photo folder into app_info and user id u1 into
 * user_info, then makes Wi-Fi the active network. Each test seeds StubServer, starts a service,
 * waits for DAO rows and photo files to appear, and compares them with what was seeded.
 */
package com.brilalia.cuotibang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.brilalia.cuotibang.dao.QuestionInfoDAO;
import com.brilalia.cuotibang.dao.WrongTopicInfoDAO;
import com.brilalia.cuotibang.entity.WrongTopicInfo;
import com.brilalia.cuotibang.server.StubServer;
import com.brilalia.cuotibang.service.DownloadQuestionService;
import com.brilalia.cuotibang.service.DownloadWrongService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/**
 * The older download services, started directly as the host starts them, for a user whose session
 * and photo folder the older application (application/MyApplication) left in the preferences.
 */
public class OlderServicesTest extends AppTest {

    /**
     * The services are expected to store this payload byte for byte; the tests compare the written
     * files with it exactly.
     */
    private static final byte[] PHOTO = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};

    private File photos;

    @Before
    public void olderUser() {
        Context app = RuntimeEnvironment.getApplication();
        photos = new File(Environment.getExternalStorageDirectory(), "cuotibang/photo");
        // The folder is stored with a trailing slash, and the tests look for each photo as
        // <photoId>.jpg inside it.
        app.getSharedPreferences("app_info", 0).edit().putString("photoPath", photos.getPath() + "/").commit();
        app.getSharedPreferences("user_info", 0).edit().putString("userId", "u1").commit();
        network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * The active network is replaced with a connected one of the given type (subtype 0,
     * available), so a test can switch between Wi-Fi and mobile between service starts.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void downloadWrongServiceStoresOlderRowsAndPhotos() throws Exception {
        StubServer.addOldWrongInfo("u1", "w1", "p1", PHOTO, "JUNIOR_1", "MATH", "辅助线");
        StubServer.addOldWrongInfo("u1", "w2", "p2", PHOTO, "JUNIOR_1", "PHYSICS", "");
        // w3 belongs to u2, so the service for u1 must leave both its row and its photo alone.
        StubServer.addOldWrongInfo("u2", "w3", "p3", PHOTO, "JUNIOR_1", "MATH", "");
        // A row already stored keeps its local review progress.
        WrongTopicInfoDAO dao = new WrongTopicInfoDAO(RuntimeEnvironment.getApplication());
        WrongTopicInfo kept = new WrongTopicInfo();
        kept.setId("w2");
        kept.setPhotoId("p2");
        // A review count of 5 on the already stored w2 must survive the download; the server copy
        // carries no such progress.
        kept.setReviewCount(5);
        dao.save(kept);

        // Arguments are flags 0 and start id 1. The service broadcasts "login" first, before any
        // download.
        Robolectric.buildService(DownloadWrongService.class).create().startCommand(0, 1);
        assertEquals("login", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        waitFor("the rows", () -> dao.find("w1") != null);
        waitFor("the photos", () -> new File(photos, "p1.jpg").exists() && new File(photos, "p2.jpg").exists());
        WrongTopicInfo w1 = dao.find("w1");
        assertEquals("辅助线", w1.getRemark());
        assertEquals("MATH", w1.getSubject());
        assertEquals("NODE_1", w1.getReviewNode());
        assertEquals(5, dao.find("w2").getReviewCount());
        // Exactly two rows: w1 is new, w2 is merged with the stored row, and u2's w3 is absent.
        assertEquals(2, dao.findAll().size());
        assertArrayEquals(PHOTO, Files.readAllBytes(new File(photos, "p1.jpg").toPath()));
        assertFalse(new File(photos, "p3.jpg").exists());
    }

    @Test
    public void downloadQuestionServiceStoresOlderQuestionsAndPhotosOnWifiOnly() throws Exception {
        StubServer.addOldQuestion("u1", "q1", "qp1", PHOTO, "JUNIOR_1", "MATH", "这题怎么做", true);
        QuestionInfoDAO dao = new QuestionInfoDAO(RuntimeEnvironment.getApplication());

        // On a mobile network, 1000 ms pass with no question stored.
        network(ConnectivityManager.TYPE_MOBILE);
        Robolectric.buildService(DownloadQuestionService.class).create().startCommand(0, 1);
        pass(1000);
        assertTrue(dao.findAll().isEmpty());

        network(ConnectivityManager.TYPE_WIFI);
        // A second service with start id 2, now on Wi-Fi, does download the question.
        Robolectric.buildService(DownloadQuestionService.class).create().startCommand(0, 2);
        waitFor("the question", () -> dao.find("q1") != null);
        waitFor("its photo", () -> new File(photos, "qp1.jpg").exists());
        assertEquals("qp1", dao.find("q1").getPhotoId());
        // The question was seeded with true as its last argument, and QueryHasNewAnswer reports
        // true after the download.
        assertTrue(dao.QueryHasNewAnswer());
        assertArrayEquals(PHOTO, Files.readAllBytes(new File(photos, "qp1.jpg").toPath()));
    }
}
