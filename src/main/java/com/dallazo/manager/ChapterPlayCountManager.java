/*
 * Uploads per-chapter play counts stored in the local database one row at a time, and zeroes each
 * count once its upload succeeds. startUpload loads rows with a positive count into mList. Each
 * task callback then chains to the next row, so only one request is in flight at a time.
 */
package com.dallazo.manager;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.dallazo.asynctask.CollectChapterPlayCountTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.database.DatabaseChapterPlayCount;
import com.dallazo.model.ModelChapterPlayCount;

import java.util.List;

/**
 * ChapterPlayCountManager
 *
 */
public class ChapterPlayCountManager {
    
    Context mContext;
    DatabaseChapterPlayCount databaseChapterPlayCount;
    private List<ModelChapterPlayCount> mList;
    
    public ChapterPlayCountManager(Context context) {
        mContext = context;
    }
    
    public void startUpload() {
        databaseChapterPlayCount = new DatabaseChapterPlayCount(mContext);
        // The argument is a condition fragment passed to DatabaseChapterPlayCount, limiting the
        // upload to rows whose count is above zero.
        mList = databaseChapterPlayCount.GetChapterPlayCount("AND count > 0");
        if (mList.size() > 0) {
            upload(mList.remove(0));
        }
    }
    
    private void upload(final ModelChapterPlayCount object) {
        CollectChapterPlayCountTask collectChapterPlayCountTask = new CollectChapterPlayCountTask(mContext);
        collectChapterPlayCountTask.setRequestResponse(new OnRequestResponse<String>(){

            @Override
            public void responseSuccess(String t) {
                resetCountDatabase(object);
                if (mList.size() > 0) {
                    upload(mList.remove(0));
                }
            }

            @Override
            public void responseFailure(Exception e) {
                // A failed row is skipped; its count stays in the database, so the next
                // startUpload sends it again.
                if (mList.size() > 0) {
                    upload(mList.remove(0));
                }
            }});
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            collectChapterPlayCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, object.getBookId(), object.getNumber(), object.getCount());
        } else {
            collectChapterPlayCountTask.execute(object.getBookId(), object.getNumber(), object.getCount());
        }
    }
    
    private void resetCountDatabase(ModelChapterPlayCount object) {
        ContentValues values = new ContentValues();
        values.put("count", "0");
        // Matches the row by bookId and number; for example, book 12, chapter 3 gives "bookId=12
        // AND number=3".
        databaseChapterPlayCount.UpdateChapterPlayCount("bookId=" + object.getBookId() + " AND number=" + object.getNumber(), values);
    }
}
