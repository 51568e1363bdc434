/*
 * Tests favorites end to end. The app's own async tasks add, remove and fetch favorites on the
 * server, and DatabaseLikeBook is read directly to see the local table. The static helpers
 * server(add, ids), server() and clear() turn those callback tasks into blocking calls. Each sets
 * a one-element done flag on success and failure alike and then waits on it through Hosted.await.
 * A failed request therefore returns normally, with whatever was collected. Both setUp and
 * tearDown clear the server, so no favorites carry over between tests. The single test then walks
 * through liking, the startup fetch, login and logout.
 */
package com.dallazo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.activity.ActivityLogout;
import com.dallazo.activity.FragmentActivityTodayRecommend;
import com.dallazo.app.MyApp;
import com.dallazo.asynctask.AddFavoriteBookTask;
import com.dallazo.asynctask.GetFavoriteBookTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.asynctask.RemoveFavoriteBookTask;
import com.dallazo.database.DatabaseLikeBook;
import com.dallazo.fragment.MyLoveTest;
import com.dallazo.fragment.TodayRecommendTest;
import com.dallazo.model.ModelBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 收藏和服务器：喜欢、取消喜欢，启动时空表从服务器取，登录、退出后上传再重取。 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteBooksManagerTest {

    @Before
    public void setUp() throws Exception {
        Hosted.fresh();
        Hosted.server();
        // Clearing happens before settle and again through fresh afterwards, so both the server
        // and the local table are emptied before the test touches the UI.
        clear();
        // 启动取收藏可能在清服务器之前取到别的测试留下的收藏：等它落地，清空本机表，再从空的设备开始
        Hosted.settle();
        new DatabaseLikeBook(MyApp.mInstance).DeleteLikeBook("");
        Hosted.fresh();
    }

    @After
    public void tearDown() {
        // The first clear removes favorites for whoever is current, possibly the logged-in
        // account. After the subscriber is set to null, the second clear removes this device's
        // favorites.
        clear();
        GlobalDataManager.getInstance().setSubscriberInfo(null);
        clear();
    }

    /** 服务器上的收藏按设备和账号保存：清掉这台设备（登录时是账号）的，测试从空收藏开始、不留给别的测试 */
    public static void clear() {
        // The result is discarded; the call is made so the singleton exists before any favorites
        // request is sent.
        GlobalDataManager.getInstance();
        // Reads every id on the server and then removes them all in one request.
        server(false, server().toArray(new Long[0]));
    }

    /** 用应用的请求在服务器上加（add）或删收藏；未登录时是这台设备的收藏。 */
    public static void server(boolean add, Long... ids) {
        // A one-element array gives the anonymous callback a flag it can set, because captured
        // locals must be effectively final.
        final boolean[] done = { false };
        OnRequestResponse<String> response = new OnRequestResponse<String>() {
            public void responseSuccess(String s) {
                done[0] = true;
            }

            // Failure also sets done, so the wait ends. The caller cannot tell a failed request
            // from a successful one.
            public void responseFailure(Exception e) {
                done[0] = true;
            }
        };
        // The task gets a mutable ArrayList rather than the fixed-size list that Arrays.asList
        // returns.
        List<Long> list = new ArrayList<Long>(Arrays.asList(ids));
        if (add) {
            AddFavoriteBookTask task = new AddFavoriteBookTask(MyApp.mInstance);
            task.setRequestResponse(response);
            task.execute(list);
        } else {
            RemoveFavoriteBookTask task = new RemoveFavoriteBookTask(MyApp.mInstance);
            task.setRequestResponse(response);
            task.execute(list);
        }
        // Unlike the asserted waits, this call ignores the result of Hosted.await, so a request
        // that never answers is not reported here.
        Hosted.await(() -> done[0]);
    }

    /** 服务器上的收藏，新收藏在前 */
    public static List<Long> server() {
        final List<Long> ids = new ArrayList<Long>();
        final boolean[] done = { false };
        GetFavoriteBookTask task = new GetFavoriteBookTask(MyApp.mInstance);
        task.setRequestResponse(new OnRequestResponse<List<ModelBook>>() {
            public void responseSuccess(List<ModelBook> books) {
                for (ModelBook book : books) {
                    ids.add(book.getId());
                }
                done[0] = true;
            }

            public void responseFailure(Exception e) {
                done[0] = true;
            }
        });
        task.execute(1, 10000);
        Hosted.await(() -> done[0]);
        // The list holds ids in the order the server's books arrived; after a failure it is empty.
        return ids;
    }

    /**
     * The ids in the local like-book table, read straight from the database and not from
     * GlobalDataManager.
     */
    private static List<Long> table() {
        List<Long> ids = new ArrayList<Long>();
        for (ModelBook book : new DatabaseLikeBook(MyApp.mInstance).GetLikeBook("")) {
            ids.add(book.getId());
        }
        return ids;
    }

    @Test
    public void likesReachServerTableAndFollowLoginAndLogout() throws Exception {
        // 今日推荐底部搜索“三国”，在结果里点心形喜欢这本书，再点一次取消
        FragmentActivityTodayRecommend a = Robolectric.buildActivity(FragmentActivityTodayRecommend.class).setup().get();
        ListView lvChannel = (ListView) a.findViewById(R.id.lvChannel);
        assertTrue(Hosted.await(() -> lvChannel.getAdapter().getCount() == 5));
        // Position 4 is the list footer, which holds the search box; the search starts through the
        // same IME action the keyboard sends.
        EditText etSearch = (EditText) lvChannel.getAdapter().getView(4, null, lvChannel).findViewById(R.id.etSearch);
        etSearch.setText("三国");
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Hosted.idle(500);
        View search = a.getSupportFragmentManager().findFragmentById(R.id.fragmentTodayRecommend).getView();
        // The search results appear in a new fragment in the same container, and the book list
        // sits on the first page of its pager.
        ListView results = (ListView) TodayRecommendTest.page((ViewPager) search.findViewById(R.id.vpPager), 0).findViewById(R.id.lvBook);
        assertTrue(Hosted.await(() -> results.getChildCount() > 0 && results.getChildAt(0).findViewById(R.id.tvLoveCount) != null));
        View heart = results.getChildAt(0).findViewById(R.id.tvLoveCount);
        heart.performClick();
        // One heart click must put 1001 both on the server and in the local table; the second
        // click below must remove it from both.
        assertTrue(Hosted.await(() -> server().equals(Arrays.asList(1001L))));
        assertEquals(Arrays.asList(1001L), table());
        heart.performClick();
        assertTrue(Hosted.await(() -> server().isEmpty()));
        assertEquals(0, table().size());

        // 启动时收藏表是空的：从服务器取回
        server(true, 1001L, 1002L);
        Hosted.fresh();
        GlobalDataManager.getInstance();
        assertTrue(Hosted.await(() -> table().size() == 2));

        // 登录后本机收藏上传到账号并重取；退出后传回这台设备并重取
        MyLoveTest.login();
        // After login, the local favorites must have been uploaded to the account, and the table
        // must contain everything the account now has.
        assertTrue(Hosted.await(() -> server().containsAll(Arrays.asList(1001L, 1002L)) && table().containsAll(server())));
        // 2001 is added straight on the account, as if it were liked elsewhere. Logging out and in
        // again must bring it into the table.
        server(true, 2001L);
        logout();
        MyLoveTest.login();
        // 账号上在别处收藏的电台取回来了，退出后也传到了这台设备
        assertTrue(Hosted.await(() -> table().contains(2001L)));
        logout();
        // After the final logout, 2001 must be on this device's server favorites as well as in the
        // table.
        assertTrue(Hosted.await(() -> server().contains(2001L) && table().contains(2001L)));
    }

    private static void logout() {
        // Opens the logout screen, clicks logout, confirms with the latest dialog's positive
        // button, then checks that the subscriber is gone.
        Robolectric.buildActivity(ActivityLogout.class).setup().get().findViewById(R.id.btnLogout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosted.idle(500);
        assertNull(GlobalDataManager.getInstance().getSubscriberInfo());
    }
}
