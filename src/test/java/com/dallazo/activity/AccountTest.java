/*
 * Exercises the account screens end to end against the test server: email and third-party login,
 * input checks, nickname change and logout, forgotten password, and feedback. setUp resets the
 * shared singletons those screens read (stored login keys, subscriber info, favourites list,
 * network state), so each test starts logged out on Wi-Fi with no local favourites. Helpers drive
 * the UI as a user would: they fill fields, click, and answer the latest dialog. Tests then poll
 * for the asynchronous results with Hosted.await, and tearDown waits for background requests so
 * server data stays as the next test expects.
 */
package com.dallazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.app.MyApp;
import com.dallazo.manager.FavoriteBooksManager;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.model.ModelBook;
import com.dallazo.util.ConstantsUtil;
import com.dallazo.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * The preference keys that make up a stored login. setUp removes each of them, and the logout
     * test expects every one to read null afterwards.
     */
    private static final String[] KEYS = { "tokenKey", "uidKey", "userPropertyKey", "nickNameKey", "loginTypeKey" };
    private PreferencesUtil mPrefs;

    @Before
    public void setUp() throws Exception {
        Hosted.server();
        Hosted.fresh();
        mPrefs = PreferencesUtil.getInstance(MyApp.mInstance);
        for (String key : KEYS) {
            mPrefs.remove(key);
        }
        // Logging out through the singleton is also the call that first creates it, which starts
        // the favourites fetch the next comment refers to.
        GlobalDataManager.getInstance().setSubscriberInfo(null);
        // 第一次创建 GlobalDataManager 时会去服务器取收藏，等后台任务都做完
        Hosted.settle();
        // Cleared only after the settle; otherwise a fetch finishing late could refill the list
        // after it was emptied.
        GlobalDataManager.getInstance().getLikeBookList().clear();
        mPrefs.putBoolean("openGlodPrompt", false);
        // Wi-Fi by default. The failed third-party test overrides this with no network.
        NetworkManager.getInstance(MyApp.mInstance).networkState = NetworkManager.NetworkState.WIFI;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 在登录页填邮箱和密码并点登录。 */
    private static ActivitySubscriber loginByEmail(Intent intent, String email, String password) {
        // setup() runs create, start and resume, so the views exist before the fields are filled.
        // The click returns at once, and callers must await the outcome of the request.
        ActivitySubscriber login = Robolectric.buildActivity(ActivitySubscriber.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    private static void clickDialogButton(int which) {
        // Always acts on the most recently shown alert dialog, so call it right after the action
        // that opens one. The 100 ms idle lets the button's handler run.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        Hosted.idle(100);
    }

    private static String get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token. An empty body would throw NoSuchElementException.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return body;
    }

    /** 后台请求做完再结束，免得它们改动下一个测试看到的服务器数据 */
    @After
    public void tearDown() {
        Hosted.settle();
    }

    @Test
    public void emailLoginStoresTheAccountTellsTheMoreTabAndUploadsFavourites() throws Exception {
        // A local favourite held before login, id 1005. After login it must be uploaded under the
        // account and come back from the server with its name.
        ModelBook local = new ModelBook();
        local.setId(1005);
        GlobalDataManager.getInstance().getLikeBookList().add(local);
        ActivityController<FragmentActivityMore> more = Robolectric.buildActivity(FragmentActivityMore.class).setup();
        Hosted.idle(200);
        // The click only records the intent for the login page. The test builds that page from the
        // intent below.
        more.get().findViewById(R.id.rlSubscriber).performClick();
        Intent intent = shadowOf(more.get()).getNextStartedActivity();
        // Paused here so that the later resume() is what refreshes the shown name, as when the
        // user returns from the login screen.
        more.pause();

        final ActivitySubscriber login = loginByEmail(intent, "reader@mail.example", "123456");
        Hosted.shot(login, "login");
        assertTrue(Hosted.await(() -> login.isFinishing()));
        // Expected values from the test server for this account: a 36-character token, uid 10001,
        // and the email login type.
        assertEquals(36, mPrefs.getString("tokenKey").length());
        assertEquals("10001", mPrefs.getString("uidKey"));
        assertEquals("ITING360", mPrefs.getString("loginTypeKey"));
        String name = mPrefs.getString("nickNameKey");
        assertEquals(name, GlobalDataManager.getInstance().getSubscriberInfo().getName());
        more.resume();
        assertEquals(name, text(more.get(), R.id.tvSubscriberInfo));
        // 本地收藏传到账号下，再从服务器取回（带书名）
        assertTrue(Hosted.await(() -> GlobalDataManager.getInstance().getLikeBookList().size() > 0
                && "聊斋志异".equals(GlobalDataManager.getInstance().getLikeBookList().get(0).getName())));
        // Removes the uploaded book from the account again, so later tests see the same favourites
        // on the server.
        FavoriteBooksManager.getInstance().removeFavoriteBookFromServer(local);
    }

    @Test
    public void wrongOrMissingLoginInputIsRefusedWithItsMessage() {
        // Each row holds email, password and expected toast: empty email, empty password, wrong
        // password, then unregistered email.
        String[][] cases = { { "", "123456", "邮箱不能为空" }, { "reader@mail.example", "", "密码不能为空" },
                { "reader@mail.example", "000000", "密码错误" }, { "nobody@mail.example", "123456", "该邮箱还没有注册" } };
        for (String[] c : cases) {
            // Reset for every case, so the await below waits for this attempt's toast and not the
            // previous one.
            ShadowToast.reset();
            final ActivitySubscriber login = loginByEmail(new Intent(), c[0], c[1]);
            assertTrue(Hosted.await(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
            // No failed attempt may store a token.
            assertNull(mPrefs.getString("tokenKey"));
        }
    }

    @Test
    public void thirdPartyLoginThroughTheSocialAccountLogsIn() {
        // Built without an intent; the third-party buttons work from a bare login page.
        final ActivitySubscriber login = Robolectric.buildActivity(ActivitySubscriber.class).setup().get();
        login.findViewById(R.id.ivSinaBlogLogin).performClick();
        assertTrue(Hosted.await(() -> login.isFinishing()));
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertEquals("SINA", mPrefs.getString("loginTypeKey"));
        assertEquals("http://files.example/files/avatar/local.png", mPrefs.getString("headIconImageUrl"));
        // 头像在登录时下到图片缓存，各页从那里显示
        File avatar = new File(ConstantsUtil.IMAGE_CACHE_DIR + mPrefs.getString("headIconImageUrl").hashCode() + ".jpg");
        assertTrue(Hosted.await(() -> avatar.length() > 0));
        assertNotNull(GlobalDataManager.getInstance().getSubscriberInfo().getToken());
        // The third-party access token is stored in its own key, possibly after the page has
        // already finished, hence the await.
        assertTrue(Hosted.await(() -> "local-access-token".equals(mPrefs.getString("sina_access_token"))));
    }

    @Test
    public void failedThirdPartyLoginSaysSoAndLeavesNobodyLoggedIn() {
        // With no network, the third-party login fails before any account is stored.
        NetworkManager.getInstance(MyApp.mInstance).networkState = NetworkManager.NetworkState.NULL;
        final ActivitySubscriber login = Robolectric.buildActivity(ActivitySubscriber.class).setup().get();
        login.findViewById(R.id.ivDoubanLogin).performClick();
        assertTrue(Hosted.await(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertNull(GlobalDataManager.getInstance().getSubscriberInfo());
        assertNull(mPrefs.getString("tokenKey"));
    }

    @Test
    public void nicknameReachesTheServerAndLogoutClearsTheKeysAndResyncsFavourites() throws Exception {
        final ActivitySubscriber login = loginByEmail(new Intent(), "reader@mail.example", "123456");
        assertTrue(Hosted.await(() -> login.isFinishing()));
        final ActivityLogout logout = Robolectric.buildActivity(ActivityLogout.class).setup().get();
        // Captured before any rename, so the server can be asked directly for the nickname it
        // holds.
        String token = mPrefs.getString("tokenKey");
        String old = text(logout, R.id.tvSubscriberName);
        // Renames to a new nickname and then back to the original, so the server account ends as
        // it started. Each round checks the preference, the screen and the server.
        for (final String name : new String[] { "新昵称", old }) {
            logout.findViewById(R.id.btnChangeName).performClick();
            ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(1)).setText(name);
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertTrue(Hosted.await(() -> name.equals(mPrefs.getString("nickNameKey"))));
            assertEquals(name, text(logout, R.id.tvSubscriberName));
            // Queries the server directly with the stored token; the JSON must carry the new
            // nickName under "me".
            assertTrue(get("http://api.audiobooks.example:8080/audible-book/service/subscriber/getIntegration?pageSize=1&pageIndex=1&token="
                    + token).contains("\"me\":{\"nickName\":\"" + name + "\""));
        }
        Hosted.shot(logout, "account");

        // Leaves a single local favourite, id 1007. After logout the list must resync and show
        // that book's name, and the book is removed from the server at the end.
        GlobalDataManager.getInstance().getLikeBookList().clear();
        ModelBook local = new ModelBook();
        local.setId(1007);
        GlobalDataManager.getInstance().getLikeBookList().add(local);
        logout.findViewById(R.id.btnLogout).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Logout finishes the page synchronously on confirm, and clears every login key and the
        // subscriber info.
        assertTrue(logout.isFinishing());
        for (String key : KEYS) {
            assertNull(key, mPrefs.getString(key));
        }
        assertNull(GlobalDataManager.getInstance().getSubscriberInfo());
        assertTrue(Hosted.await(() -> GlobalDataManager.getInstance().getLikeBookList().size() > 0
                && "资治通鉴选读".equals(GlobalDataManager.getInstance().getLikeBookList().get(0).getName())));
        FavoriteBooksManager.getInstance().removeFavoriteBookFromServer(local);
    }

    @Test
    public void forgotPasswordAndFeedbackAnswerFromTheServer() throws Exception {
        // Each row holds an email and its expected toast. Only the registered address finishes the
        // page, which the startsWith check below encodes.
        String[][] mails = { { "", "邮箱不能为空" }, { "nobody@mail.example", "该邮箱还没有注册" },
                { "reader@mail.example", "密码已经发送到您的邮箱" } };
        ActivitySubscriber login = Robolectric.buildActivity(ActivitySubscriber.class).setup().get();
        login.findViewById(R.id.tvForgetPassword).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityForgetPassword.class.getName(), intent.getComponent().getClassName());
        for (String[] m : mails) {
            ShadowToast.reset();
            // A fresh page for every case from the same intent, because a successful submit
            // finishes it.
            ActivityForgetPassword forget = Robolectric.buildActivity(ActivityForgetPassword.class, intent).setup().get();
            ((EditText) forget.findViewById(R.id.etEmail)).setText(m[0]);
            forget.findViewById(R.id.btnPlayer).performClick();
            assertTrue(Hosted.await(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals(m[1], ShadowToast.getTextOfLatestToast());
            assertEquals(m[0].startsWith("reader"), forget.isFinishing());
            Hosted.shot(forget, "forget-password");
        }

        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        feedback.findViewById(R.id.btnPlayer).performClick();
        // An empty message is refused on the spot without a request, so no await is needed.
        assertEquals("反馈信息不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.etMessage)).setText("希望多一些评书");
        feedback.findViewById(R.id.btnPlayer).performClick();
        assertTrue(Hosted.await(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast())));
        Hosted.shot(feedback, "feedback");
    }
}
