/*
 * A static harness shared by the player and receiver tests. start resets the hosted state and the
 * TimerCloseManger singleton, then creates a PlayService. play fetches a book the way the app does
 * and drives it to PLAYING. stop releases the player and destroys the service. The calls must run
 * in the order start, play, stop, because play and stop use the service that start created.
 */
package com.dallazo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallazo.Hosted;
import com.dallazo.app.MyApp;
import com.dallazo.asynctask.GetBookByBookIdTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.manager.TimerCloseManger;
import com.dallazo.model.ModelBook;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * 播放测试共用的宿主部分：系统按 MethodsUtil.startPlayService 的请求起 PlayService（Robolectric 不替应用起服务），
 * 每个测试一个新服务和它的 PlayerManager；应用的单例和定时关闭在测试之间清掉。
 */
public final class Playing {

    /**
     * The only service controller. Each start replaces it, so just one PlayService is handled
     * between a start and its stop.
     */
    private static ServiceController<PlayService> sService;

    private Playing() {
    }

    public static void start() throws Exception {
        Hosted.fresh();
        Hosted.server();
        Hosted.media();
        TimerCloseManger timer = TimerCloseManger.getInstance(MyApp.mInstance);
        // The timer singleton outlives each test, so its running timer, close targets and change
        // listeners are cleared. Otherwise a close set in an earlier test could stop playback
        // here.
        timer.closeTimer();
        timer.setCloseBook(null);
        timer.setCloseChapter(null);
        timer.getOnTimerChanges().clear();
        // Only create() is called, so the service runs its onCreate without receiving a start
        // command.
        sService = Robolectric.buildService(PlayService.class).create();
    }

    public static void stop() {
        // The player is released before the service is destroyed; PlayerManager is a singleton
        // that keeps its state into the next test.
        PlayerManager.getInstance().releasePlayer();
        sService.destroy();
    }

    public static PlayService service() {
        return sService.get();
    }

    /** 和书详情、电台列表一样拿着服务器给的书（名字、作者、封面）开始播放：先取章节表，等到 PLAYING。 */
    public static PlayerManager play(long bookId, PlayerManager.PlayType type, int chapterNum) {
        final ModelBook[] book = new ModelBook[1];
        GetBookByBookIdTask task = new GetBookByBookIdTask(MyApp.mInstance);
        task.setRequestResponse(new OnRequestResponse<ModelBook>() {
            public void responseSuccess(ModelBook b) {
                book[0] = b;
            }

            // Failure is ignored, so book[0] stays null, and the result of the following wait is
            // not asserted.
            public void responseFailure(Exception e) {
            }
        });
        task.execute(bookId);
        Hosted.await(() -> book[0] != null);
        final PlayerManager pm = PlayerManager.getInstance();
        pm.startPlay(book[0], type, chapterNum);
        // 取到章节表后先是 PREPARING（MediaPlayer 准备 100ms），再是 PLAYING
        assertTrue(Hosted.await(() -> pm.getState() == PlayerManager.PlayState.PREPARING));
        // 200 ms is twice the preparation time named above, so by the assertion the player has had
        // time to leave PREPARING.
        Hosted.idle(200);
        assertEquals(PlayerManager.PlayState.PLAYING, pm.getState());
        return pm;
    }
}
