/*
 * Tests sharing and social features against the hosted server. It shares a book to WeChat session
 * and timeline and to Sina, recommends the app from the More screen, binds and unbinds four
 * platforms, and @-mentions a radio host and sends gifts. login signs in through the subscriber
 * screen and installs a ModelMyLovePopPerson with a zero coin balance, which balanceUpdated uses
 * to notice when a coin-event reply writes a new balance. setUp clears wx.installed, which one
 * test sets to "false" for a single click to make WeChat look uninstalled. tearDown settles
 * background requests.
 */
package com.dallazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.ShareManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.model.ModelMyLovePopPerson;
import com.dallazo.player.PlayerManager;
import com.dallazo.player.Playing;
import com.dallazo.util.BusinessUtil;
import com.dallazo.util.ConstantsUtil;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    private ModelMyLovePopPerson mMe;

    @Before
    public void setUp() throws Exception {
        Hosted.server();
        Hosted.fresh();
        // Cleared before each test so WeChat counts as installed unless a test sets the property.
        System.clearProperty("wx.installed");
    }

    /** 用邮箱账号登录，金币先记成 0 */
    private void login() {
        final ActivitySubscriber login = Robolectric.buildActivity(ActivitySubscriber.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText("reader@mail.example");
        ((EditText) login.findViewById(R.id.etPassword)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(Hosted.await(() -> login.isFinishing()));
        mMe = new ModelMyLovePopPerson();
        // "0" is the baseline balanceUpdated compares against, so a test must set it back to "0"
        // before each coin step it checks.
        mMe.setIntegration("0");
        GlobalDataManager.getInstance().setMyData(mMe);
    }

    /** 对话框在自己的窗口里，单独画出来 */
    private static void shot(View root, String name) throws Exception {
        // The view must already be laid out, since width and height come from the last layout; a
        // zero size makes createBitmap throw. The target/screens folder must exist.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File("target/screens", name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** 金币事件的应答把新余额写进 myData */
    private boolean balanceUpdated() {
        return Hosted.await(() -> !"0".equals(mMe.getIntegration()));
    }

    /** 后台请求做完再结束，免得它们改动下一个测试看到的服务器数据 */
    @After
    public void tearDown() {
        Hosted.settle();
    }

    @Test
    public void bookGoesToWeChatWithLinkAudioAndCoverAndToSinaThroughTheSocialService() throws Exception {
        login();
        ModelBook book = new ModelBook();
        book.setId(1010);
        book.setName("相声精选");
        book.setBookType(1);
        book.setCoverImage("http://files.example/files/cover/1010.png");
        ModelChapter chapter = new ModelChapter();
        chapter.setNumber(2);
        chapter.setTitle("第2集");
        chapter.setAudioURL("http://files.example/files/audio/1010/2.wav");
        new File(ConstantsUtil.IMAGE_CACHE_DIR).mkdirs();
        // The cover goes into the image cache named by the URL string's hashCode plus ".jpg"; the
        // 120x120 image here is what the 100-pixel-wide thumbnail checked below is decoded from.
        FileOutputStream out = new FileOutputStream(ConstantsUtil.IMAGE_CACHE_DIR + book.getCoverImage().hashCode() + ".jpg");
        Bitmap cover = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        cover.eraseColor(0xFF5C6BC0);
        cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // shareBook only starts the share activity; the test builds that activity from the
        // recorded intent.
        BusinessUtil.shareBook(from, book, chapter);
        final ActivityShare share = Robolectric.buildActivity(ActivityShare.class, shadowOf(from).getNextStartedActivity()).setup().get();
        String title = "我在听《相声精选 - 第2集》，你也来听听吧！ 试听点这里 ";
        assertEquals(title, ((EditText) share.findViewById(R.id.etRecommendMsg)).getText().toString());
        Hosted.shot(share, "share");

        int[] buttons = { R.id.ivWeixin, R.id.ivWeixinline };
        // Each WeChat button is paired with the scene its request must carry.
        int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
        for (int i = 0; i < 2; i++) {
            share.findViewById(buttons[i]).performClick();
            // The last entry in WXAPIFactory.SENT is the request this click produced.
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
            assertEquals(scenes[i], req.scene);
            assertEquals(title, req.message.title);
            WXMusicObject music = (WXMusicObject) req.message.mediaObject;
            // The music object carries a web page link built from bookId and chapter number, and
            // the chapter's audio URL as its data URL.
            assertEquals("http://www.app.example/player/getBook.html?bookId=1010&chapterId=2", music.musicUrl);
            assertEquals(chapter.getAudioURL(), music.musicDataUrl);
            assertEquals(100, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
        }
        // The analytics records must hold the timeline share event, and the coin reply must have
        // changed the balance.
        assertTrue(MobclickAgent.RECORDS.contains("onEvent sharebook 微信朋友圈"));
        assertTrue(balanceUpdated());

        // Resetting to "0" lets the Sina share's coin reply be detected on its own.
        mMe.setIntegration("0");
        share.findViewById(R.id.ivSinaBlog).performClick();
        // The Sina icon becomes selected only after an asynchronous step, so the test waits before
        // sending.
        assertTrue(Hosted.await(() -> share.findViewById(R.id.ivSinaBlog).isSelected()));
        share.findViewById(R.id.btnShare).performClick();
        assertTrue(Hosted.await(() -> share.isFinishing()));
        assertTrue(ShadowToast.showedToast("分享成功"));
        assertTrue(balanceUpdated());
    }

    @Test
    public void appRecommendationNeedsAPlatformAndWeChat() throws Exception {
        login();
        FragmentActivityMore more = Robolectric.buildActivity(FragmentActivityMore.class).setup().get();
        Hosted.idle(200);
        more.findViewById(R.id.rlRecommend).performClick();
        Hosted.idle(200);
        more.findViewById(R.id.btnShare).performClick();
        // Sending without a chosen platform only prompts.
        assertEquals("请选择分享的平台", ShadowToast.getTextOfLatestToast());
        more.findViewById(R.id.ivWeixin).performClick();
        assertTrue(WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1) instanceof SendMessageToWX.Req);
        assertTrue(balanceUpdated());
        // The property is set for just this click, and the toast then says WeChat is not
        // installed.
        System.setProperty("wx.installed", "false");
        more.findViewById(R.id.ivWeixinline).performClick();
        System.clearProperty("wx.installed");
        assertEquals("您还没有安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindAndUnbindEachPlatform() throws Exception {
        final ActivityBingSns bind = Robolectric.buildActivity(ActivityBingSns.class).setup().get();
        int[] views = { R.id.tvSinaBing, R.id.tvQQBing, R.id.tvRenrenBing, R.id.tvDoubanBing };
        SHARE_MEDIA[] media = { SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN };
        // Each label must go from "未绑定" to "已绑定" on click, with UMInfoAgent reporting the platform
        // authorised; the second loop clicks again to unbind.
        for (int i = 0; i < views.length; i++) {
            final TextView view = (TextView) bind.findViewById(views[i]);
            assertEquals("未绑定", view.getText().toString());
            view.performClick();
            assertTrue(Hosted.await(() -> "已绑定".equals(view.getText().toString())));
            assertTrue(UMInfoAgent.isOauthed(bind, media[i]));
        }
        Hosted.shot(bind, "bind-sns");
        for (int i = 0; i < views.length; i++) {
            final TextView view = (TextView) bind.findViewById(views[i]);
            view.performClick();
            assertTrue(Hosted.await(() -> "未绑定".equals(view.getText().toString())));
            assertFalse(UMInfoAgent.isOauthed(bind, media[i]));
        }
    }

    @Test
    public void atTheHostGetsTheNicknameOverTlsAndGiftsCostCoins() throws Exception {
        Playing.start();
        login();
        try {
            final PlayerManager pm = Playing.play(2001, PlayerManager.PlayType.RADIO, -1);
            Hosted.await(() -> pm.getPlayingBill() != null);
            // The host id and name are set on the bill; with Sina authorised, opening the player
            // rewrites the name to the "@"-prefixed nickname checked below.
            pm.getPlayingBill().setVuid("1000000001");
            pm.getPlayingBill().setVname("小李");
            Activity bindFrom = Robolectric.buildActivity(ActivityBingSns.class).setup().get();
            // Sina is authorised first because the nickname lookup depends on it.
            ShareManager.getInstance().getOauth(bindFrom, SHARE_MEDIA.SINA, null);
            Hosted.await(() -> UMInfoAgent.isOauthed(bindFrom, SHARE_MEDIA.SINA));
            Activity player = Robolectric.buildActivity(ActivityRadioPlayer.class).setup().get();
            assertTrue(Hosted.await(() -> "@新闻主播小李".equals(pm.getPlayingBill().getVname())));
            // On this screen btnPlayNext opens the @-host screen, prefilled with the nickname and
            // a trailing space.
            player.findViewById(R.id.btnPlayNext).performClick();
            Intent intent = shadowOf(player).getNextStartedActivity();
            final ActivityAtZhuBo at = Robolectric.buildActivity(ActivityAtZhuBo.class, intent).setup().get();
            assertEquals("@新闻主播小李 ", ((EditText) at.findViewById(R.id.etText)).getText().toString());
            Hosted.shot(at, "at-zhubo");
            at.findViewById(R.id.btnSend).performClick();
            assertTrue(Hosted.await(() -> at.isFinishing()));
            assertTrue(ShadowToast.showedToast("@成功"));

            // btnPlayPre opens the gift dialog with three gifts; its window is captured separately
            // through shot.
            player.findViewById(R.id.btnPlayPre).performClick();
            Dialog gifts = ShadowDialog.getLatestDialog();
            GridView grid = (GridView) gifts.findViewById(R.id.gridView);
            assertEquals(3, grid.getCount());
            Hosted.idle(200);
            shot(gifts.getWindow().getDecorView(), "gifts");
            // With 12 coins, gift 1 costs too much: a toast appears and the dialog closes. Gift 0
            // asks for confirmation, and after confirming a toast names the gift and the balance
            // changes.
            mMe.setIntegration("12");
            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
            assertEquals("您的金币不足,请获取到足够金币再试", ShadowToast.getTextOfLatestToast());
            assertFalse(gifts.isShowing());
            player.findViewById(R.id.btnPlayPre).performClick();
            grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(Hosted.await(() -> ShadowToast.showedToast("你请@新闻主播小李 喝了杯卡布奇诺")));
            assertTrue(Hosted.await(() -> !"12".equals(mMe.getIntegration())));
        } finally {
            // The player is stopped even when an assertion fails, since Playing.start ran before
            // login.
            Playing.stop();
        }
    }
}
