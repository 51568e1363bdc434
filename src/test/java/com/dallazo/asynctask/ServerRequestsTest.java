/*
 * Drives the app's own request tasks against the hosted server and checks what their callbacks
 * deliver. Each test builds a task, attaches a Result collector with setRequestResponse, calls
 * execute, then blocks in await until a callback has set done. The tests cover channel paging,
 * chapter paging that also fills in the book's chapter count, email login with both its token and
 * its mapped wrong-password error, and a newly added comment that then heads the newest list.
 */
package com.dallazo.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dallazo.Hosted;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.model.ModelComment;
import com.dallazo.model.ModelSubscriber;
import com.dallazo.model.SubscriberInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** 应用自己的请求类对替身服务器：条目对、翻页前进、密码错误得到映射的错误。 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

    private Context context;

    /** 收集一次请求的结果。 */
    private static class Result<T> implements OnRequestResponse<T> {
        T value;
        boolean done;

        @Override
        public void responseSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void responseFailure(Exception e) {
            done = true;
        }
    }

    @Before
    public void setUp() {
        // The hosted server is set up for each test before any task is built.
        Hosted.server();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Waits through Hosted.await until either callback has fired, then returns the success value;
     * after a failure or a timed-out wait this is null.
     */
    private <T> T await(final Result<T> result) {
        Hosted.await(() -> result.done);
        return result.value;
    }

    @Test
    public void booksOfAChannelPageOn() {
        List<String> names = new ArrayList<String>();
        // The same channel and page size of 2 are requested for pages 1 and 2, so four names are
        // gathered in page order.
        for (int page = 1; page <= 2; page++) {
            GetBookWithChannelLabelTask task = new GetBookWithChannelLabelTask(context);
            Result<List<ModelBook>> result = new Result<List<ModelBook>>();
            task.setRequestResponse(result);
            task.execute(35L, 2, page, new ArrayList<Long>(), "");
            List<ModelBook> books = await(result);
            assertEquals(2, books.size());
            for (ModelBook book : books) {
                names.add(book.getName());
            }
        }
        assertEquals("三国演义", names.get(0));
        // Four distinct names over both pages shows that page 2 did not repeat page 1.
        assertEquals(4, new java.util.HashSet<String>(names).size());
    }

    @Test
    public void chaptersOfABookPageOnAndCountTheBook() {
        ModelBook book = new ModelBook();
        GetChapterByPageTask task = new GetChapterByPageTask(context, false);
        task.setBook(book);
        Result<List<ModelChapter>> result = new Result<List<ModelChapter>>();
        task.setRequestResponse(result);
        // Page size 20, page 2: of the book's 24 chapters that leaves numbers 21 to 24, so four
        // chapters starting at 21.
        task.execute(1001L, 20, 2);
        List<ModelChapter> chapters = await(result);
        assertEquals(4, chapters.size());
        assertEquals(21, chapters.get(0).getNumber());
        // The task also writes the total onto the book given to setBook, which Downloads.book uses
        // to fetch every chapter in one page.
        assertEquals(24L, book.getChapterCount());
    }

    @Test
    public void emailLoginGivesATokenAndAWrongPasswordTheMappedError() {
        AuthenticationByemailTask task = new AuthenticationByemailTask(context);
        Result<ModelSubscriber> ok = new Result<ModelSubscriber>();
        task.setRequestResponse(ok);
        task.execute("reader@mail.example", "123456");
        // The success value carries a SubscriberInfo with a token and no error info.
        SubscriberInfo info = (SubscriberInfo) await(ok).getSubscriber();
        assertNotNull(info.getToken());
        assertEquals("听书人", info.getName());
        assertNull(ok.value.getErrorInfo());

        task = new AuthenticationByemailTask(context);
        Result<ModelSubscriber> wrong = new Result<ModelSubscriber>();
        task.setRequestResponse(wrong);
        // With another password the request still ends in responseSuccess, but the subscriber is
        // null and the error info holds the mapped code.
        task.execute("reader@mail.example", "654321");
        assertNull(await(wrong).getSubscriber());
        assertEquals("HL.AUTH.0002", wrong.value.getErrorInfo().getCode());
    }

    @Test
    public void anAddedCommentIsListedFirst() {
        AddCommentTask add = new AddCommentTask(context);
        Result<String> added = new Result<String>();
        add.setRequestResponse(added);
        add.execute(1002L, 0, "讲得真好");
        assertEquals("", await(added));

        // Listing the newest comments of the same book afterwards must show the added text at
        // index 0.
        GetNewCommentsTask list = new GetNewCommentsTask(context);
        Result<List<ModelComment>> comments = new Result<List<ModelComment>>();
        list.setRequestResponse(comments);
        list.execute(1002L, 0, 10, 1);
        assertEquals("讲得真好", await(comments).get(0).getContent());
    }
}
