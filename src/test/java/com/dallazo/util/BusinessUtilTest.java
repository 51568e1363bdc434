/*
 * Exercises the coin reward flow end to end. Each test logs in through MyLoveTest and reads the
 * user's coin total with GetMyLoveDataTask. It then fires a reward event through BusinessUtil and
 * waits with Hosted.await until a condition on a toast, a preference or the server total holds.
 * setUp must run first so that Hosted.fresh and Hosted.server have been called and the shared
 * preferences handle is ready before any test step.
 */
package com.dallazo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallazo.Hosted;
import com.dallazo.activity.ActivityMainTab;
import com.dallazo.app.MyApp;
import com.dallazo.asynctask.GetMyLoveDataTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.fragment.MyLoveTest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 金币事件：登录后才上报，加上服务器给的金币，按设置提示；启动时上报一次收听时间。 */
@RunWith(RobolectricTestRunner.class)
public class BusinessUtilTest {

    /**
     * Obtained from the same getInstance call the app uses, and the tests rely on it being shared:
     * values put here steer BusinessUtil and ActivityMainTab, and their writes, such as the
     * PlayTime reset, are read back here.
     */
    private PreferencesUtil prefs;

    @Before
    public void setUp() throws Exception {
        Hosted.fresh();
        Hosted.server();
        prefs = PreferencesUtil.getInstance(MyApp.mInstance);
    }

    /** 服务器上登录用户的金币 */
    private static long coins() {
        // One-element array so the anonymous callback can hand the response body back to this
        // method; null means no answer yet, which is the condition the await below waits on.
        final String[] answer = { null };
        GetMyLoveDataTask task = new GetMyLoveDataTask(MyApp.mInstance);
        task.setRequestResponse(new OnRequestResponse<String>() {
            public void responseSuccess(String s) {
                answer[0] = s;
            }

            public void responseFailure(Exception e) {
            }
        });
        task.execute(50, 1);
        Hosted.await(() -> answer[0] != null);
        try {
            // The total is read from the integration field of the me object; a malformed body is
            // rethrown as IllegalStateException so callers need not declare JSONException.
            return new JSONObject(answer[0]).getJSONObject("me").getLong("integration");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void share() {
        // An app-share event with platform WEIXIN and zero or empty values for the other
        // arguments; both tests expect it to earn exactly 5 coins.
        BusinessUtil.uploadIntegrationEvent(BusinessUtil.eventType_AppShare, 0L, 0, "WEIXIN", "", 0L, "");
    }

    @Test
    public void loggedInEventsAddTheServersCoinsAndListeningTimeIsSentOnceAtStart() throws Exception {
        MyLoveTest.login();
        // With openGlodPrompt on, the new total is expected as a toast; the second test leaves it
        // unset and expects no such toast.
        prefs.putBoolean("openGlodPrompt", true);
        long before = coins();
        share();
        assertTrue(Hosted.await(() -> ("你的金币最新金币为" + (before + 5)).equals(ShadowToast.getTextOfLatestToast())));

        // 听了三分钟（每秒记一次），启动主界面时上报：3 个金币，计数清零
        prefs.putInt("PlayTime", 180);
        prefs.putBoolean("FIRST_MY_LOVE", false);
        prefs.putBoolean("showWelcomeDialog", true);
        Robolectric.buildActivity(ActivityMainTab.class).setup();
        // PlayTime falling to 0 shows the listening report was sent. 180 seconds earn 3 coins, so
        // a user who starts with 100 has 105 after sharing and 108 here, both in the toast and on
        // the server.
        assertTrue(Hosted.await(() -> prefs.getInt("PlayTime") == 0));
        assertEquals("你的金币最新金币为" + (before + 8), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 8, coins());
    }

    @Test
    public void withThePromptOffCoinsAreAddedSilentlyAndOnlyListeningResetsPlayTime() throws Exception {
        MyLoveTest.login();
        prefs.putInt("PlayTime", 60);
        long before = coins();
        share();
        // With the prompt off there is no toast to wait for, so the server total is polled until
        // the 5 share coins arrive.
        assertTrue(Hosted.await(() -> coins() == before + 5));
        // Extra idle time so that a toast posted late would still show up before the check below.
        Hosted.idle(100);
        // String.valueOf turns a missing toast (null) into "null", so having no toast at all also
        // passes.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("你的金币"));
        // Sharing must leave PlayTime untouched; only the listening report made at start resets
        // it.
        assertEquals(60, prefs.getInt("PlayTime"));
    }
}
