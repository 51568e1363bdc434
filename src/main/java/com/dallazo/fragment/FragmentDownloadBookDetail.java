/*
 * Shows the detail page of a book whose chapters have finished downloading: a header with the
 * cover, counts, overview and actions sits above a list of the finished chapters. The chapter list
 * is rebuilt from DownloadManager's finished files into one list that the adapter holds, and
 * download callbacks refill it in place and redraw it. Playback goes through PlayerManager only
 * after a check that the chapter's file still exists, and a missing file opens a dialog to
 * download it again or remove it. A last-play record from GlobalDataManager's history can be
 * offered as a resume bar, which hides itself after thirty seconds.
 */
package com.dallazo.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.activity.ActivityComments;
import com.dallazo.activity.ActivityDownloadChapterList;
import com.dallazo.activity.ActivityDownloadedChapterEditor;
import com.dallazo.activity.ActivityShare;
import com.dallazo.activity.ActivityTextSearchResult;
import com.dallazo.adapter.BookDetailChapterListAdapter;
import com.dallazo.asynctask.GetChapterByPageTask;
import com.dallazo.download.DownloadFile;
import com.dallazo.download.DownloadManager;
import com.dallazo.manager.AsyncImageLoadManager;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.BitmapUtil;
import com.dallazo.util.DialogUtil;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍详细信息Fragment
 */
public class FragmentDownloadBookDetail extends FragmentBase
{

    private ListView lvChapter;// 章节列表

    private ImageView ivBookIcon;// 书本图标

    private TextView tvLoveCount;

    private TextView tvText;

    private Button btnText;

    private TextView tvCommentCount;

    private TextView tvChapterCount;// 章节数

    private TextView tvPlayCount;

    private Button btnDownloadAll;

    private Button btnPlay;

    private Button btnShare;

    private LinearLayout llHeader;

    private TextView tvOverView;

    private TextView tvComment;

    private TextView tvLove;

    private TextView tvPlay;

    private GetChapterByPageTask mGetChapterTask;

    // 页面数据
    private ModelBook mBook;// 书籍
    /**
     * Created once in initValues and handed to the adapter, so refreshChapterList changes its
     * contents and never replaces the reference.
     */
    private List<ModelChapter> mChapterList;// 章节列表

    private BookDetailChapterListAdapter mChapterAdapter;// 章节列表适配器

    /**
     * Resume bar: shown by getHistory, hidden by a chapter tap, the close button, a resume, a
     * play-all tap or the 30 s timer.
     */
    private View llPlayRecord;

    private Button btnClose;

    /**
     * Built by getHistory from the history entry rather than taken from mChapterList; non-null
     * means a resume record was found.
     */
    private ModelChapter mHistoryChapter;

    /**
     * Seek value for the resume; btnPlay uses it only when it is zero or more.
     */
    private long mHistoryPlayPos;

    private ProgressBar pbLoadingChapterList;

    @Override
    protected int getMainLayoutResId()
    {
        return R.layout.fragment_book_detail;
    }

    @Override
    protected void initValues()
    {
        // The same object is passed on under the same "book" key to every activity this page
        // opens.
        mBook = (ModelBook) getArguments().getSerializable("book");// 必须传入对象
        mChapterList = new ArrayList<ModelChapter>();

        refreshChapterList();
    }

    /**
     * Collects the chapters of this book's finished files into a temporary list, then copies them
     * into mChapterList so the adapter keeps seeing the same instance. A null result from
     * DownloadManager leaves the list empty instead of keeping stale rows.
     */
    private void refreshChapterList()
    {
        List<ModelChapter> temp = new ArrayList<ModelChapter>();
        List<DownloadFile> files = DownloadManager.getInstance().getBookFinishFiles(mBook);
        if (files != null)
        {
            for (DownloadFile newDownloadFile : files)
            {
                temp.add(newDownloadFile.getChapter());
            }
        }
        mChapterList.clear();
        mChapterList.addAll(temp);
    }

    @Override
    protected void initViews()
    {
        lvChapter = (ListView) mLayout.findViewById(R.id.lvChapter);
        pbLoadingChapterList = (ProgressBar) mLayout.findViewById(R.id.pbLoadingChapterList);
        tvOverView = (TextView) mLayout.findViewById(R.id.tvBookOverview);
        llPlayRecord = mLayout.findViewById(R.id.llPlayRecord);
        tvText = (TextView) mLayout.findViewById(R.id.tvText);
        btnPlay = (Button) mLayout.findViewById(R.id.btnPlay);
        btnClose = (Button) mLayout.findViewById(R.id.btnClose);
        // 布局和在线书详情共用：这里不用章节格子和它的章节数，下载好的章节列在 lvChapter 里
        mLayout.findViewById(R.id.gvChapter).setVisibility(View.GONE);
        mLayout.findViewById(R.id.tvChapterCount).setVisibility(View.GONE);

        // 列表头（书的信息和操作）占第 0 行，所以点击的位置要减一
        llHeader = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_fragment_book_detail_header, null);
        ivBookIcon = (ImageView) llHeader.findViewById(R.id.ivBookIcon);
        tvChapterCount = (TextView) llHeader.findViewById(R.id.tvChapterCount);
        tvCommentCount = (TextView) llHeader.findViewById(R.id.tvCommentsInfo);
        tvLoveCount = (TextView) llHeader.findViewById(R.id.tvLoveCount);
        tvPlay = (TextView) llHeader.findViewById(R.id.btnPlayAll);
        tvLove = (TextView) llHeader.findViewById(R.id.tvLike);
        tvComment = (TextView) llHeader.findViewById(R.id.btnComments);
        btnShare = (Button) llHeader.findViewById(R.id.btnShare);
        btnDownloadAll = (Button) llHeader.findViewById(R.id.btnDownload);
        btnText = (Button) llHeader.findViewById(R.id.ivWord);
        // Passing false makes the header unselectable, so item clicks only come from chapter rows,
        // at position 1 or more.
        lvChapter.addHeaderView(llHeader, null, false);
    }

    @Override
    protected void setValuesForViews()
    {
        tvTitle.setText(mBook.getName());// 设置主标题

        btnBack.setVisibility(View.VISIBLE);// 显示返回按钮

        pbLoadingChapterList.setVisibility(View.GONE);

        // 收藏数,评论数,章节数,简介
        tvLoveCount.setText("" + mBook.getFavoriteCount());
        // The count is filled in but the view is hidden, because tvLove below is reused as the
        // edit button.
        tvLoveCount.setVisibility(View.GONE);

        tvCommentCount.setText("" + mBook.getCommentCount());
        tvChapterCount.setText("" + mBook.getChapterCount());
        // An empty overview shows "no overview yet" instead of a blank area.
        if (mBook.getOverview().length() != 0)
        {
            tvOverView.setText(mBook.getOverview());
        }
        else
        {
            tvOverView.setText("暂无简介");
        }

        // Relabels the like button as "edit" with an edit icon; its click listener opens the
        // downloaded-chapter editor.
        tvLove.setText("编辑");
        Drawable drawable = getResources().getDrawable(R.drawable.icon_edit_download_book);
        tvLove.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        // Relabelled "continue downloading"; its click opens the chapter list activity where
        // further chapters can be queued.
        btnDownloadAll.setText("继续下载");

        loadImage();
    }

    @Override
    protected void setListeners()
    {
        btnPlayer.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                MethodsUtil.gotoPlayer(mActivity);
            }
        });

        lvChapter.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The header takes row 0, so tapping the first chapter gives position 1 and plays
                // mChapterList index 0.
                startPlay(position - 1);
                llPlayRecord.setVisibility(View.GONE);
            }
        });
        btnDownloadAll.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mActivity, ActivityDownloadChapterList.class);
                intent.putExtra("book", mBook);
                mActivity.startActivity(intent);
            }
        });

        // 收起展开简介
        tvOverView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String tag = (String) tvOverView.getTag();
                // The tag stores the current state: "close" lifts the limit to 10000 lines, in
                // effect unlimited, and "open" folds back to 4 lines.
                if (tag.equals("close"))
                {
                    tvOverView.setMaxLines(10000);
                    tvOverView.setTag("open");
                }
                else if (tag.equals("open"))
                {
                    tvOverView.setMaxLines(4);
                    tvOverView.setTag("close");
                }
            }
        });
        tvPlay.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // With a resume record, play-all behaves like the resume button and seeks to the
                // saved position.
                if (mHistoryChapter != null)
                {
                    btnPlay.performClick();
                }
                else
                {
                    // Otherwise the first finished chapter plays from the start; with no finished
                    // chapters, PlayerManager.startPlay is called for the whole book with -1
                    // instead.
                    if (mChapterList != null && mChapterList.size() > 0)
                    {
                        startPlay(0);
                    }
                    else
                    {
                        PlayerManager.getInstance()
                                .startPlay(mBook, PlayerManager.PlayType.BOOK, -1);
                        mChapterAdapter.notifyDataSetChanged();

                        MethodsUtil.gotoPlayer(mActivity);
                    }
                    llPlayRecord.setVisibility(View.GONE);
                }
            }
        });

        // 编辑已下载章节
        tvLove.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mActivity, ActivityDownloadedChapterEditor.class);
                intent.putExtra("book", mBook);
                startActivity(intent);
            }
        });

        // 打开评论
        tvComment.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(mActivity, ActivityComments.class);
                intent.putExtra("book", mBook);
                startActivity(intent);
            }
        });

        // 关闭播放记录
        btnClose.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                llPlayRecord.setVisibility(View.GONE);
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mHistoryChapter != null && mHistoryPlayPos >= 0)
                {
                    startPlay(mHistoryChapter, mHistoryPlayPos);
                    llPlayRecord.setVisibility(View.GONE);
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mActivity, ActivityShare.class);
                intent.putExtra("book", mBook);
                startActivity(intent);
            }
        });

        // Registered on the field inherited from FragmentBase; both callbacks rebuild the list and
        // then redraw it, because the adapter reads mChapterList directly.
        onDownloadListener = new DownloadManager.OnDownloadListener()
        {

            @Override
            public void onStateChanged(DownloadFile f)
            {
                // 3: 下载完成
                if (f.getDownloadState() == DownloadFile.DOWN_STATE_FINISH)
                {
                    // Only finished files of this book trigger a refresh; ids are compared, so a
                    // different ModelBook instance of the same book also counts.
                    if (f.getBook().getId() == mBook.getId())
                    {
                        refreshChapterList();
                        mChapterAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFileChanged()
            {
                // Any change to the file set refreshes the list with no book filter, which also
                // picks up deletions made in the editor activity.
                refreshChapterList();
                mChapterAdapter.notifyDataSetChanged();

            }

        };

        btnText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(mActivity, ActivityTextSearchResult.class);
                intent.putExtra("book", mBook);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setAdapters()
    {
        // The adapter also gets mBook; the play paths call notifyDataSetChanged after starting
        // playback so that rows are redrawn.
        mChapterAdapter = new BookDetailChapterListAdapter(mChapterList, mActivity, mBook);
        lvChapter.setAdapter(mChapterAdapter);
    }

    @Override
    protected void initOver()
    {
        // The history bar is prepared only when the player's current book is not this same object;
        // otherwise getHistory is skipped and mHistoryChapter stays null.
        if (PlayerManager.getInstance()
                .getBook() != mBook)
        {
            getHistory();
        }
        // Hides the resume bar 30000 ms, that is 30 s, after setup, whether or not it was ever
        // shown.
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                llPlayRecord.setVisibility(View.GONE);
            }
        }, 30000);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws the rows each time the fragment resumes; the null check skips this while the
        // adapter has not been created yet.
        if (mChapterAdapter != null)
        {
            mChapterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a rounded cover. If loadDrawable returns null, a rounded loading icon is shown first
     * and the callback later sets the rounded cover; a non-null result is shown at once. With no
     * cover URL the layout's default image stays.
     */
    private void loadImage()
    {
        if (mBook.getCoverImage() != null)
        {
            AsyncImageLoadManager asyncImageLoader = AsyncImageLoadManager.getAsyncImageLoader();
            Bitmap b = asyncImageLoader.loadDrawable(mBook.getCoverImage(), new AsyncImageLoadManager.ImageCallback()
            {
                @Override
                public void imageLoaded(Bitmap imageDrawable, String imageUrl)
                {
                    ivBookIcon.setImageBitmap(BitmapUtil.toRoundBitmap(imageDrawable));
                };
            });
            if (b == null)
            {
                ivBookIcon.setImageBitmap(BitmapUtil.toRoundBitmap(BitmapFactory.decodeResource(
                        mActivity.getResources(), R.drawable.icon_loading)));
            }
            else
            {
                ivBookIcon.setImageBitmap(BitmapUtil.toRoundBitmap(b));
            }
        }
    }

    /**
     * Looks up this book by id in the history list and takes its last chapter number, position,
     * title and URL. The -1 values mean no entry was found, and nothing is shown then.
     */
    private void getHistory()
    {
        int lastChapterId = -1;
        long dur = -1;
        String lastPlayChapterTitle = "";
        String lastPlayUrl = "";
        for (ModelBook temp : GlobalDataManager.getInstance()
                .getHistoryBookList())
        {
            if (temp.getId() == mBook.getId())
            {
                lastChapterId = temp.getLastPlayChapterNum();
                dur = temp.getLastPlayPos();
                lastPlayChapterTitle = temp.getLastPlayChapterTitle();
                lastPlayUrl = temp.getLastPlayChapterUrl();
                break;
            }
        }

        // A record needs both a chapter number and a position that is not negative: an entry with
        // chapter 5 at 12000 shows the bar, while one at position -1 shows nothing.
        if (lastChapterId != -1 && dur >= 0)
        {
            // Reads "you last listened to:", then the chapter title, then the position formatted
            // by StringUtil.formatSongTime.
            String text = "你上次收听到:" + lastPlayChapterTitle + StringUtil.formatSongTime(dur);
            tvText.setText(text);
            llPlayRecord.setVisibility(View.VISIBLE);
            tvPlay.setText("继续播放");

            // Only the URL, title and number are set on the chapter, because these are all that
            // the history entry holds for it.
            mHistoryChapter = new ModelChapter();
            mHistoryChapter.setAudioURL(lastPlayUrl);
            mHistoryChapter.setTitle(lastPlayChapterTitle);
            mHistoryChapter.setNumber(lastChapterId);
            mHistoryPlayPos = dur;
        }
    }

    /**
     * Plays the chapter at a list index from the start (seek 0), after checking that its
     * downloaded file still exists on disk; a missing file opens the prompt and nothing plays.
     */
    private void startPlay(int position)
    {
        if (!DownloadManager.getInstance()
                .isDownloadChapterFileExist(mBook, mChapterList.get(position)))
        {
            promptDownloadChapterFileNotExist(mChapterList.get(position));
            return;
        }
        PlayerManager.getInstance()
                .startPlayDownloadFile(mBook, mChapterList.get(position), 0);
        mChapterAdapter.notifyDataSetChanged();

        MethodsUtil.gotoPlayer(mActivity);
    }

    /**
     * Same flow as startPlay(int) but with a given chapter and seek value; the resume path uses it
     * with the chapter rebuilt by getHistory.
     */
    private void startPlay(ModelChapter chapter, long seek_time)
    {
        if (!DownloadManager.getInstance()
                .isDownloadChapterFileExist(mBook, chapter))
        {
            promptDownloadChapterFileNotExist(chapter);
            return;
        }
        PlayerManager.getInstance()
                .startPlayDownloadFile(mBook, chapter, seek_time);
        mChapterAdapter.notifyDataSetChanged();

        MethodsUtil.gotoPlayer(mActivity);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the chapter task if one was set, so it does not outlive the fragment.
        if (mGetChapterTask != null)
        {
            mGetChapterTask.cancel(true);
        }
    }

    /**
     * 提示下载文件不存在。 可能已经被删除了。
     */
    private void promptDownloadChapterFileNotExist(final ModelChapter chapter)
    {
        // String.valueOf turns a null title into the text "null" instead of throwing. The first
        // button downloads the chapter again and the second removes it; both delete the file
        // record first.
        DialogUtil.showTwoButtonDialog(mActivity, "提示",
                new StringBuilder(String.valueOf(chapter.getTitle())).append("下载文件不存在，可能已被删除.")
                        .toString(),
                "重新下载", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Deleting before adding queues the chapter as a new download instead of
                        // leaving the old finished record.
                        DownloadManager.getInstance()
                                .deleteDownloadFile(mBook, chapter);
                        DownloadManager.getInstance()
                                .addDownloadFile(mBook, chapter);
                        // The chapter is no longer finished, so it leaves this list right away,
                        // before any download callback refreshes it.
                        mChapterList.remove(chapter);
                        mChapterAdapter.notifyDataSetChanged();

                        MethodsUtil.showToast("已重新加入下载");
                    }
                },
                "移除", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Removes only the local download; the chapter is taken off the list, and
                        // nothing is queued again.
                        DownloadManager.getInstance()
                                .deleteDownloadFile(mBook, chapter);
                        mChapterList.remove(chapter);
                        mChapterAdapter.notifyDataSetChanged();

                        MethodsUtil.showToast("移除成功");
                    }
                }, true);
    }

}
