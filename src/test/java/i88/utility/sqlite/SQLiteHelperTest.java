/*
 * Checks the app database under Robolectric. One test lists the tables recorded in sqlite_master
 * and requires each configured table to be among them. The other writes two search-history rows
 * through DatabaseSearchHistory, reads them back, deletes one with an extra condition and checks
 * which row is left.
 */
package i88.utility.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.dallazo.database.DatabaseSearchHistory;
import com.dallazo.model.SearchHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    @Test
    public void createsEveryConfiguredTable() {
        Context context = RuntimeEnvironment.getApplication();
        // sqlite_master may also list tables SQLite keeps for itself, so the test checks that each
        // expected name is present rather than comparing the whole set.
        Cursor cursor = SQLiteHelper.GetInstance(context).getReadableDatabase()
                .rawQuery("select name from sqlite_master where type='table'", null);
        Set<String> tables = new HashSet<String>();
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        for (String table : new String[] { "BaseBookChannel", "ChapterPlayCount", "DownloadChapter",
                "HistoryBook", "HotKeyword", "InterestLabel", "LikeBook", "SearchHistory", "TopComment",
                "NetTrafficStatistics" }) {
            // The message names the missing table and prints every table found, so a failure shows
            // what was created instead.
            assertTrue(table + " in " + tables, tables.contains(table));
        }
    }

    @Test
    public void dalStoresReadsAndDeletesRows() {
        DatabaseSearchHistory dal = new DatabaseSearchHistory(RuntimeEnvironment.getApplication());
        for (String keyword : new String[] { "三国", "红楼" }) {
            SearchHistory history = new SearchHistory();
            history.setKeyword(keyword);
            assertTrue(dal.InsertSearchHistory(history));
        }
        // An empty filter is expected to return both inserted rows; the exact count of 2 also
        // assumes the table starts empty for this test.
        List<SearchHistory> rows = dal.GetSearchHistory("");
        assertEquals(2, rows.size());
        // The condition is passed as a fragment beginning with " and ", and the test expects only
        // the 三国 row to go, leaving 红楼 as the single remaining row.
        assertTrue(dal.DeleteSearchHistory(" and keyword='三国'"));
        rows = dal.GetSearchHistory("");
        assertEquals(1, rows.size());
        assertEquals("红楼", rows.get(0).getKeyword());
    }
}
