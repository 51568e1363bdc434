/*
 * Tests the comments screen against the hosted test server. It covers posting inline and through
 * the publish screen, upvoting, ordering on reload, chapter-scoped comments and blank input. setUp
 * starts the server, resets its data, clears the subscriber so posts are anonymous and touches
 * GlobalDataManager so the province and city it stores can travel with each comment. open builds
 * the screen with a book and an optional chapter and waits for loading to finish. tearDown settles
 * background requests so they cannot change server data the next test sees.
 */
package com.dallazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.app.MyApp;
import com.dallazo.database.DatabaseTopComment;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentsTest {

    @Before
    public void setUp() throws Exception {
        Hosted.server();
        Hosted.fresh();
        // With no subscriber the server names the author by the comment's location, which the
        // first test checks as "广东广州网友".
        GlobalDataManager.getInstance().setSubscriberInfo(null);
        // 定位替身报出的省市（广东省广州市）存进设置，评论带上它
        GlobalDataManager.getInstance();
        // Gives the manager's location work time to finish before any test posts.
        Hosted.idle(100);
    }

    /** 像电台播放页那样带着书（和章节）打开评论页，等两个列表都回来。 */
    private static ActivityComments open(long bookId, ModelChapter chapter) {
        ModelBook book = new ModelBook();
        book.setId(bookId);
        book.setName("杨家将");
        book.setCoverImage("");
        // The "book" extra is always sent and "chapter" only for chapter comments; that split is
        // what keeps book-wide and chapter comments apart.
        Intent intent = new Intent(MyApp.mInstance, ActivityComments.class).putExtra("book", book);
        if (chapter != null) {
            intent.putExtra("chapter", chapter);
        }
        final ActivityComments comments = Robolectric.buildActivity(ActivityComments.class, intent).setup().get();
        Hosted.settle();
        // An invisible spinner after settling shows that both list requests came back.
        assertEquals(View.INVISIBLE, comments.findViewById(R.id.pbLoadingComment).getVisibility());
        return comments;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.lvComments);
    }

    private static String row(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter instead of reading on-screen children, so rows
        // work whether or not they are laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** 后台请求做完再结束，免得它们改动下一个测试看到的服务器数据 */
    @After
    public void tearDown() {
        Hosted.settle();
    }

    @Test
    public void postInlineAndThroughThePublishScreenThenTopOneAndSeeHotBeforeNew() throws Exception {
        final ActivityComments comments = open(1008, null);
        // Book 1008 starts empty because setUp resets the server data.
        assertEquals(0, list(comments).getCount());
        ((EditText) comments.findViewById(R.id.etComments)).setText("第一条：很好听");
        comments.findViewById(R.id.btnComments).performClick();
        assertTrue(Hosted.await(() -> list(comments).getCount() == 1));
        assertTrue(ShadowToast.showedToast("评论成功"));
        // A successful post also clears the input box.
        assertEquals("", ((EditText) comments.findViewById(R.id.etComments)).getText().toString());

        // Tapping the input opens the publish screen for a result; the test builds that screen
        // from the intent and later delivers RESULT_OK by hand, which makes the list reload to two
        // comments.
        comments.findViewById(R.id.etComments).performClick();
        Intent intent = shadowOf(comments).getNextStartedActivityForResult().intent;
        final ActivityPublishComment publish = Robolectric.buildActivity(ActivityPublishComment.class, intent).setup().get();
        ((EditText) publish.findViewById(R.id.etComment)).setText("第二条：主播声音好");
        Hosted.shot(publish, "publish-comment");
        publish.findViewById(R.id.btnShare).performClick();
        assertTrue(Hosted.await(() -> publish.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        shadowOf(comments).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(Hosted.await(() -> list(comments).getCount() == 2));
        // 没登录时服务器用评论的所在地称呼作者
        assertEquals("第二条：主播声音好", row(list(comments), 0, R.id.tvCommentsInfo));
        assertEquals("广东广州网友", row(list(comments), 0, R.id.tvSubscriberName));

        View first = list(comments).getAdapter().getView(1, null, list(comments));
        // Upvoting row 1 sets its count to 1, disables its button and stores its id in the local
        // top-comment table, which is what keeps it disabled after a reload.
        first.findViewById(R.id.btnTopTheComments).performClick();
        assertTrue(Hosted.await(() -> "顶贴成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1", row(list(comments), 1, R.id.tvTopCount));
        assertFalse(list(comments).getAdapter().getView(1, null, list(comments)).findViewById(R.id.btnTopTheComments).isEnabled());
        long id = ((ActivityComments.ItemEntity) list(comments).getAdapter().getItem(1)).getComment().getId();
        assertTrue(new DatabaseTopComment(MyApp.mInstance).GetTopComment("").contains(id));

        // 再进来：热门评论在前（顶过的排第一），最新评论在后，顶过的仍不能再顶
        ActivityComments again = open(1008, null);
        ListView all = list(again);
        // Four rows come back: the upvoted post leads at row 0 with its button still disabled, and
        // the second post is at row 2 with its header image visible.
        assertEquals(4, all.getCount());
        assertEquals("第一条：很好听", row(all, 0, R.id.tvCommentsInfo));
        assertEquals("第二条：主播声音好", row(all, 2, R.id.tvCommentsInfo));
        assertEquals(View.VISIBLE, all.getAdapter().getView(2, null, all).findViewById(R.id.ivHeader).getVisibility());
        assertFalse(all.getAdapter().getView(0, null, all).findViewById(R.id.btnTopTheComments).isEnabled());
        Hosted.shot(again, "comments");
    }

    @Test
    public void chapterCommentsAreTheirOwnAndBlankCommentsAreNotSent() {
        ModelChapter chapter = new ModelChapter();
        chapter.setNumber(3);
        chapter.setTitle("第3集");
        final ActivityComments comments = open(1009, chapter);
        // Sending with an empty box and then with only spaces must send nothing, so no toast at
        // all appears within 300 ms.
        comments.findViewById(R.id.btnComments).performClick();
        ((EditText) comments.findViewById(R.id.etComments)).setText("   ");
        comments.findViewById(R.id.btnComments).performClick();
        Hosted.idle(300);
        assertNull(ShadowToast.getTextOfLatestToast());
        ((EditText) comments.findViewById(R.id.etComments)).setText("第3集讲得好");
        comments.findViewById(R.id.btnComments).performClick();
        assertTrue(Hosted.await(() -> list(comments).getCount() == 1));
        ModelChapter other = new ModelChapter();
        other.setNumber(4);
        // Chapter 4 of the same book sees none of chapter 3's comment.
        assertEquals(0, list(open(1009, other)).getCount());

        comments.findViewById(R.id.etComments).performClick();
        ActivityPublishComment publish = Robolectric.buildActivity(ActivityPublishComment.class,
                shadowOf(comments).getNextStartedActivityForResult().intent).setup().get();
        // In the publish screen an empty body only gives a prompt toast and the screen stays open.
        publish.findViewById(R.id.btnShare).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
    }
}
