/*
 * Tests the HTTP layer against StubServer. createGuest runs CreatGuestorUtils and stores its
 * callback in a one-element array, and Call, a CHttpUtils subclass, keeps the arguments of its
 * callback and posts key/value body pairs. The tests check the "user_info" preferences, what the
 * stub server recorded, toasts, and the parsing of Set-Cookie headers. Asynchronous replies are
 * awaited until a callback field becomes non-null, while the offline and already-uploaded cases
 * are checked at once, because their callbacks arrive before the call returns.
 */
package com.brilalia.cuotibang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.brilalia.cuotibang.server.StubServer;
import com.brilalia.cuotibang.util.CHttpUtils;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.CreatGuestorUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The app's HTTP path: the guest id that CreatGuestorUtils makes and uploads, the session cookies
 * the server sets on it and later calls send back, and how CHttpUtils reports offline and failed calls.
 */
public class HttpPathTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** A CHttpUtils call that keeps what its callback got. */
    static class Call extends CHttpUtils {
        /**
         * Both fields stay null until the callback runs, and the tests poll on that.
         */
        Boolean ok;
        JSONObject json;

        Call(Context context) {
            super(context);
        }

        @Override
        public void RequestCallBackOk(Boolean isSuccess, JSONObject jsonObject) {
            ok = isSuccess;
            json = jsonObject;
        }

        /**
         * Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
         * on the last key.
         */
        Call send(int url, String... keyValues) {
            RequestParams params = new RequestParams();
            for (int i = 0; i < keyValues.length; i += 2) {
                params.addBodyParameter(keyValues[i], keyValues[i + 1]);
            }
            // The url argument is a string resource id and is resolved to the address before the
            // POST.
            execute(HttpMethod.POST, RuntimeEnvironment.getApplication().getString(url), params);
            return this;
        }
    }

    private Boolean[] createGuest() {
        // An array lets the anonymous callback store its result; null means no callback has run
        // yet.
        Boolean[] result = new Boolean[1];
        new CreatGuestorUtils(app) {
            @Override
            public void creaedInfoOk(boolean isOk) {
                result[0] = isOk;
            }
        }.createdGuestorInfo();
        return result;
    }

    @Test
    public void guestIdIsUploadedAndLaterCallsSendItsSession() {
        Boolean[] created = createGuest();
        waitFor("the guest upload", () -> created[0] != null);
        assertTrue(created[0]);

        SharedPreferences prefs = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String visitorId = prefs.getString("visitorId", "");
        // The generated visitor id is 32 characters long and also becomes the userId.
        assertEquals(32, visitorId.length());
        assertEquals(visitorId, prefs.getString("userId", ""));
        assertTrue(prefs.getBoolean("isUploadGuestorInfo", false));
        // The session cookie is stored with its name, "sid=", in front of the value.
        assertTrue(prefs.getString("sid", "").startsWith("sid="));
        assertEquals(Collections.singleton(visitorId), StubServer.visitors());

        // The next CHttpUtils call carries the session the server opened for the visitor.
        Call later = new Call(app).send(R.string.notificationList2, "userId", visitorId);
        waitFor("the notice list", () -> later.ok != null);
        assertTrue(later.ok);
        // The server links the notice request to the visitor through the session cookie the call
        // sent.
        assertEquals(visitorId, StubServer.caller("notificationList2"));

        // Once uploaded, the id is kept and not sent again.
        Boolean[] again = createGuest();
        // No wait is needed: with the id already uploaded, the callback runs before
        // createdGuestorInfo returns.
        assertTrue(again[0]);
        assertEquals(visitorId, prefs.getString("visitorId", ""));
        assertEquals(1, StubServer.visitors().size());
    }

    @Test
    public void offlineCallsStillCallBack() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, CHttpUtils treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        Call call = new Call(app);
        // With tips on, the offline failure also shows the toast checked below.
        call.isTip(true);
        call.send(R.string.feedback2, "content", "离线");
        // The callback has already run with false and no JSON, so there is no wait here.
        assertFalse(call.ok);
        assertNull(call.json);
        assertEquals("检测不到网络，请检查网络设置", ShadowToast.getTextOfLatestToast());

        // The guest goes on offline with its new id; the upload waits for the network.
        Boolean[] created = createGuest();
        assertTrue(created[0]);
        SharedPreferences prefs = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String visitorId = prefs.getString("visitorId", "");
        assertEquals(32, visitorId.length());
        // The default of true makes this check fail unless false was actually stored.
        assertFalse(prefs.getBoolean("isUploadGuestorInfo", true));
        // Letting time pass shows that neither the guest upload nor the feedback reached the
        // server.
        pass(1000);
        assertTrue(StubServer.visitors().isEmpty());
        assertTrue(StubServer.feedback().isEmpty());
    }

    @Test
    public void failedReplyGivesFalseAndTheServerMessage() {
        Call call = new Call(app);
        call.isCookie(false);
        // An unregistered number makes the server reply with a failure and this message.
        call.send(R.string.loginUrl2, "username", "13900000000", "password", "x", "visitorId", "");
        waitFor("the login reply", () -> call.ok != null);
        assertFalse(call.ok);
        assertEquals("该手机号未注册", call.json.optString("message"));
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        // The failed login must leave the stored session empty.
        assertEquals("", call.userInfo.sid);
    }

    @Test
    public void sessionCookiesAreReadFromAnyHeaderOrder() {
        // The two Set-Cookie headers are split by an unrelated header, with rememberMe ahead of
        // sid, so parsing cannot depend on their order.
        Header[] headers = {new BasicHeader("Set-Cookie", "rememberMe=r1; Path=/"),
                new BasicHeader("Content-Type", "application/json"), new BasicHeader("Set-Cookie", "sid=s1; Path=/")};
        // getSetCookie returns the rememberMe value alone, without the name.
        assertEquals("r1", Common.getSetCookie(headers));
        Call call = new Call(app);
        call.isUpdataRememberMe(true);
        call.SettingCookie(headers);
        // SettingCookie stores both cookies as name=value pairs, with the attributes after the
        // semicolon dropped.
        assertEquals("rememberMe=r1", call.userInfo.rememberMe);
        assertEquals("sid=s1", call.userInfo.sid);
    }

    @Test
    public void photoOnlyInTheDiskCacheIsStillFound() throws Exception {
        File jpg = photo(new File(app.getCacheDir(), "p1.jpg"), Color.RED, "错");
        StubServer.addOldWrongInfo("u1", "w1", "p1", Files.readAllBytes(jpg.toPath()), "JUNIOR_1", "MATH", "");
        ImageView view = new ImageView(app);
        // Displays the photo through its server path, so BitmapUtils downloads it and also writes
        // it to its disk cache.
        MyApplication.bitmapUtils.display(view, app.getString(R.string.viewPhotoPath2, "p1"));
        waitFor("the photo", () -> view.getDrawable() != null);
        // As after a restart: the memory cache is empty, the downloaded file stays on disk.
        MyApplication.bitmapUtils = new BitmapUtils(app);
        assertNotNull(Common.getBitmap(app, "p1", 360, 640));
    }
}
