/*
 * Robolectric tests for the More tab: the account row, the screen or fragment each row opens,
 * cache clearing, the setting switches and their stored keys, the quick-speed check on cover
 * downloads, the help, about, update log and thanks pages, and the support and sponsor screens.
 * setUp starts the test server, resets state and builds FragmentActivityMore through its
 * controller. click taps a view and returns whatever fragment now sits in the More container, so a
 * test can navigate and check the result in one step; tearDown settles background requests before
 * the next test.
 */
package com.dallazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.activity.ActivityFeedback;
import com.dallazo.activity.ActivityHelp;
import com.dallazo.activity.ActivityKuRing;
import com.dallazo.activity.ActivitySupport360;
import com.dallazo.activity.ActivityUpdateLog;
import com.dallazo.activity.FragmentActivityMore;
import com.dallazo.asynctask.ImageDownloadTask;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.model.SubscriberInfo;
import com.dallazo.util.ConstantsUtil;
import com.dallazo.util.PreferencesUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreTabTest {

    /**
     * Kept so a test can run pause and resume on the same activity to make it reload the account
     * row.
     */
    private ActivityController<FragmentActivityMore> mController;
    private FragmentActivityMore mMore;

    @Before
    public void setUp() throws Exception {
        Hosted.server();
        Hosted.fresh();
        mController = Robolectric.buildActivity(FragmentActivityMore.class).setup();
        mMore = mController.get();
        Hosted.idle(200);
    }

    /** 点“更多”里的一个控件，返回这时最上面的页面 */
    private Fragment click(int id) {
        mMore.findViewById(id).performClick();
        Hosted.idle(300);
        // The container holds only the current page, so after navigation this returns the newly
        // shown fragment.
        return mMore.getSupportFragmentManager().findFragmentById(R.id.fragmentMore);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String started() {
        return shadowOf(mMore).getNextStartedActivity().getComponent().getClassName();
    }

    /** 后台请求做完再结束，免得它们改动下一个测试看到的服务器数据 */
    @After
    public void tearDown() {
        Hosted.settle();
    }

    @Test
    public void accountRowAndEveryRowOpensItsScreenAndClearCacheKeepsNomedia() throws Exception {
        assertEquals("未登录", text(mMore, R.id.tvSubscriberInfo));
        click(R.id.rlSubscriber);
        assertEquals("com.dallazo.activity.ActivitySubscriber", started());
        // 在别的页面登录后回来：名字和已缓存的头像
        SubscriberInfo info = new SubscriberInfo();
        info.setName("听书人");
        info.setImageUrl("http://files.example/files/avatar/reader.png");
        GlobalDataManager.getInstance().setSubscriberInfo(info);
        new File(ConstantsUtil.IMAGE_CACHE_DIR).mkdirs();
        // The avatar cache file name is the URL's hashCode followed by .jpg; writing an 8 by 8
        // bitmap there lets the test detect its use through the drawable width below.
        FileOutputStream out = new FileOutputStream(ConstantsUtil.IMAGE_CACHE_DIR + info.getImageUrl().hashCode() + ".jpg");
        Bitmap avatar = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(0xFF8D6E63);
        avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Cycling pause and resume makes the screen read the new subscriber info and the cached
        // avatar.
        mController.pause().resume();
        assertEquals("听书人", text(mMore, R.id.tvSubscriberInfo));
        assertEquals(View.GONE, mMore.findViewById(R.id.tvLoginPrompt).getVisibility());
        assertEquals(8, ((ImageView) mMore.findViewById(R.id.ivSubscriberIcon)).getDrawable().getIntrinsicWidth());
        Hosted.shot(mMore, "more");

        // Parallel arrays: each row must start an activity named by the Activity prefix plus the
        // matching suffix.
        int[] rows = { R.id.rlSubscriber, R.id.rlHelp, R.id.rlSNS, R.id.rlTimerClose, R.id.rlSupportUs };
        String[] screens = { "Logout", "Help", "BingSns", "TimerClose", "Support360" };
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            assertEquals("com.dallazo.activity.Activity" + screens[i], started());
        }
        click(R.id.rlComments);
        // The comments row opens a market URI instead of an activity in the app.
        assertEquals("market://details?id=com.dallazo", shadowOf(mMore).getNextStartedActivity().getDataString());
        int[] fragmentRows = { R.id.rlSetting, R.id.rlTimerWakeup, R.id.rlAboat, R.id.rlThanks, R.id.rlRecommend, R.id.rlGiveMeMoney };
        Class<?>[] fragments = { FragmentSetting.class, FragmentSetWakeupTimer.class, FragmentAboat.class, FragmentThanks.class,
                FragmentRecommend.class, FragmentSupport360.class };
        String[] names = { "setting", "wakeup", "about", "thanks", "recommend", "sponsor" };
        // Each row shows its fragment in the container; pressing back after every check returns to
        // the More page so the next row is there to click.
        for (int i = 0; i < fragmentRows.length; i++) {
            assertEquals(fragments[i], click(fragmentRows[i]).getClass());
            Hosted.shot(mMore, names[i]);
            mMore.onBackPressed();
            Hosted.idle(200);
        }

        File cache = new File(ConstantsUtil.IMAGE_CACHE_DIR);
        // Clearing must keep .nomedia and remove the other cached file, so only that name is left
        // in the listing.
        new File(cache, ".nomedia").createNewFile();
        new File(cache, "123.jpg").createNewFile();
        click(R.id.rlClearCache);
        assertTrue(Hosted.await(() -> "缓存清理完毕".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(".nomedia", String.join(",", cache.list()));
    }

    @Test
    public void eachSettingSwitchStoresItsKeyAndQuickSpeedStopsCoverDownloads() throws Exception {
        click(R.id.rlSetting);
        String[] keys = { "wifiSetting", "autoDelAfterListenOver", "quickSpeed", "goonplay", "pauseplay",
                "downloadBookCoverImageSetting", "openGlodPrompt" };
        int[] switches = { R.id.ivWifiDownload, R.id.ivAutoDel, R.id.ivQuickSpeed, R.id.ivGoonPlay, R.id.ivPausePlay,
                R.id.ivDownloadCoverImage, R.id.ivOpenGlodPrompt };
        PreferencesUtil prefs = PreferencesUtil.getInstance(mMore);
        // Each switch is expected to start off, so one click turns it on, stores true under its
        // key and shows the on drawable.
        for (int i = 0; i < keys.length; i++) {
            ImageView view = (ImageView) mMore.findViewById(switches[i]);
            view.performClick();
            assertTrue(keys[i], prefs.getBoolean(keys[i]));
            assertEquals(R.drawable.switch_on, shadowOf(view.getDrawable()).getCreatedFromResId());
        }
        Hosted.shot(mMore, "setting-on");

        // 极速模式开着时不取封面；关掉后封面下到图片缓存
        String cover = "http://files.example/files/cover/1004.png";
        // Same cache naming rule as the avatar: hashCode of the URL plus .jpg.
        final File file = new File(ConstantsUtil.IMAGE_CACHE_DIR + cover.hashCode() + ".jpg");
        // Deleting first means the file's existence after the task reflects only this run.
        file.delete();
        new ImageDownloadTask(mMore).execute(cover);
        Hosted.settle();
        // With quick speed on, the task finishes without writing the cover.
        assertFalse(file.exists());
        click(R.id.ivQuickSpeed);
        // Both switches are toggled before the second attempt, which is expected to write a
        // non-empty file into the image cache.
        click(R.id.ivDownloadCoverImage);
        assertFalse(prefs.getBoolean("quickSpeed"));
        new ImageDownloadTask(mMore).execute(cover);
        assertTrue(Hosted.await(() -> file.length() > 0));
        // Every key is set back to false so the switches do not stay on after this test.
        for (String key : keys) {
            prefs.putBoolean(key, false);
        }
    }

    @Test
    public void helpAboutUpdateLogAndThanks() {
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        Hosted.idle(600);
        assertTrue(shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("使用帮助"));

        click(R.id.rlAboat);
        assertEquals("v1.0,local", text(mMore, R.id.tvVersionName));
        click(R.id.rlFeedback);
        assertEquals(ActivityFeedback.class.getName(), shadowOf(mMore).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UMInfoAgent.isOauthed(mMore, SHARE_MEDIA.SINA));
        // Tapping the Sina icon is expected to leave that platform authorised according to
        // UMInfoAgent.
        click(R.id.ivSina);
        assertTrue(UMInfoAgent.isOauthed(mMore, SHARE_MEDIA.SINA));
        click(R.id.rlUpdateLog);
        // Building the update log activity from the started intent passes along whatever extras
        // the More screen put in it.
        ActivityUpdateLog log = Robolectric.buildActivity(ActivityUpdateLog.class, shadowOf(mMore).getNextStartedActivity()).setup().get();
        Hosted.idle(600);
        assertTrue(shadowOf((WebView) log.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("更新日志"));
        assertEquals("版本升级日志", text(log, R.id.tvTitle));
        // Back leaves the about page so the thanks row is reachable on the More page.
        mMore.onBackPressed();
        Hosted.idle(200);
        assertTrue(click(R.id.rlThanks) instanceof FragmentThanks);
    }

    @Test
    public void supportOpensRingtonesAndMarketAndSponsorAmountFollowsItsRules() throws Exception {
        ActivitySupport360 support = Robolectric.buildActivity(ActivitySupport360.class).setup().get();
        Hosted.shot(support, "support-us");
        support.findViewById(R.id.rlKuRing).performClick();
        // The ringtone screen is built from the intent the support screen started, and its back
        // button must finish it.
        ActivityKuRing ring = Robolectric.buildActivity(ActivityKuRing.class, shadowOf(support).getNextStartedActivity()).setup().get();
        assertEquals("酷铃", text(ring, R.id.tvTitle));
        Hosted.shot(ring, "kuring");
        ring.findViewById(R.id.btnBack).performClick();
        assertTrue(ring.isFinishing());
        support.findViewById(R.id.rlGoodComments).performClick();
        assertEquals("market://details?id=com.dallazo", shadowOf(support).getNextStartedActivity().getDataString());

        click(R.id.rlGiveMeMoney);
        // The sponsor page lists three rows.
        assertEquals(3, ((ListView) mMore.findViewById(R.id.listView)).getCount());
        click(R.id.btnPay);
        assertEquals("请输入赞助金额，谢谢", ShadowToast.getTextOfLatestToast());
        // 金额最多 7 位，不能以 0 开头
        EditText money = (EditText) mMore.findViewById(R.id.etMoney);
        // The input rejects a leading 0, leaving the field empty, and caps length at 7 digits: 1
        // plus six zeros fits, and the extra 9 is dropped.
        money.setText("0");
        assertEquals("", money.getText().toString());
        money.setText("1");
        money.append("000000");
        money.append("9");
        assertEquals("1000000", money.getText().toString());
        // Resetting recorded toasts means a null result proves that paying with a valid amount
        // showed no warning.
        ShadowToast.reset();
        click(R.id.btnPay);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
