/*
 * Searches text books by name and lists the results. The ModelBook passed in the intent under BOOK
 * supplies the title, the initial search text and the first query, which runs in initOver. Further
 * searches start from the keyboard's search action or the search icon. While a request runs, the
 * loading view stands in as the list's empty view; afterwards the "no book" view takes that role.
 * The adapter wraps the same list that each response refills.
 */
package com.dallazo.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.adapter.TextBookListAdapter;
import com.dallazo.asynctask.HttpRequestBaseTask;
import com.dallazo.asynctask.SearchTextBookByNameTask;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelTextBook;
import com.dallazo.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 结果搜索显示界面
 */
public class ActivityTextSearchResult extends ActivityFrame2 {

    /**
     * This is the intent extra key; the activity expects a serializable ModelBook under it and
     * reads its name without a null check.
     */
    public static final String BOOK = "book";

    /*修饰数据*/
    private ListView listView;

    private EditText etSearch;
    private ImageView ivSearchIcon;
    private ImageView ivClear;

    /*处理数据*/
    private ModelBook mBook;
    private List<ModelTextBook> mTextBooks;
    private TextBookListAdapter mBookListAdapter;


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_text_search_result);
    }

    @Override
    protected void initValues() {
        mBook = (ModelBook) getIntent().getSerializableExtra(BOOK);

        mTextBooks = new ArrayList<>();
        // The adapter is given mTextBooks itself, so refilling that list and calling
        // notifyDataSetChanged is enough to redraw the results.
        mBookListAdapter = new TextBookListAdapter(mTextBooks, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listView);

        etSearch = (EditText) findViewById(R.id.etSearch);
        ivClear = (ImageView) findViewById(R.id.ivClear);
        ivSearchIcon = (ImageView) findViewById(R.id.ivSearchIcon);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(mBook.getName());
        //显示返回按钮
        btnBack.setVisibility(View.VISIBLE);
        //设置搜索框 关键词
        etSearch.setText(mBook.getName());
        // The cursor is placed after the prefilled title so the user can keep typing.
        etSearch.setSelection(mBook.getName().length());
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action returns true, which marks the event as handled; any other
                // editor action returns false. An empty or all-space keyword shows a toast and
                // sends no request.
                boolean flag = false;
                // 3 为搜索动作
                if (3 == actionId) {
                    String keyword = etSearch.getText().toString().trim();
                    if (keyword.length() > 0) {
                        startSearch(keyword);
                        MethodsUtil.hideKeybord(mActivityFrame);
                    } else {
                        MethodsUtil.showToast("请输入关键字");
                    }
                    flag = true;
                }
                return flag;
            }
        });

        ivSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = etSearch.getText().toString().trim();
                if (keyword.length() > 0) {
                    startSearch(keyword);
                    MethodsUtil.hideKeybord(mActivityFrame);
                } else {
                    MethodsUtil.showToast("请输入关键字");
                }
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field has text, and this also runs
                // when the clear button empties the field.
                if (etSearch.getText().toString().length() == 0) {
                    ivClear.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mBookListAdapter);
    }

    @Override
    protected void initOver() {
        // The first search uses the full book name, not the trimmed field text.
        startSearch(mBook.getName());
    }

    private void startSearch(String name) {
        // While the list is empty during the request, the loading view fills its place, and the
        // "no book" view is hidden so the two never show together.
        listView.setEmptyView(findViewById(R.id.pbLoading));
        findViewById(R.id.tvNoBook).setVisibility(View.GONE);
        SearchTextBookByNameTask task = new SearchTextBookByNameTask();
        task.setListener(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTextBook>>() {
            @Override
            public void responseSuccess(List<ModelTextBook> modelResults) {
                //刷新数据
                mTextBooks.clear();
                // Old results are replaced rather than appended.
                mTextBooks.addAll(modelResults);
                mBookListAdapter.notifyDataSetChanged();
                findViewById(R.id.pbLoading).setVisibility(View.GONE);
                // Once the loading view is hidden, the "no book" view becomes the empty view, so
                // it shows only when the response has no items.
                listView.setEmptyView(findViewById(R.id.tvNoBook));
            }

            @Override
            public void responseFailure(Exception e) {
                // On failure, the list is not cleared, so results from an earlier search stay
                // visible; the "no book" view appears only if the list was already empty.
                findViewById(R.id.pbLoading).setVisibility(View.GONE);
                listView.setEmptyView(findViewById(R.id.tvNoBook));
            }
        });
        task.executeOnExecutor(name);
    }
}
