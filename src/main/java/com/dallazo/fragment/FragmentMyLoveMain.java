/*
 * Builds the "my love" home screen: a pull-to-refresh list whose inflated header shows the login
 * state, liked and downloaded book counts and rows that open other fragments or activities.
 * setValuesForViews fills those views from the GlobalDataManager and DownloadManager singletons,
 * and it runs again on resume, on login or logout and after network data arrives. getMyLoveData
 * fetches the user's own ranking entry and a top list through GetMyLoveDataTask and stores them in
 * myData and mPopData, which the rank rows hand to FragmentMyLovePop. checkLastPlay matches saved
 * preferences against the history list and may show a bar that resumes the last playback in one of
 * four play modes.
 */
package com.dallazo.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belradex.joke.ActivityWord;
import com.belradex.recommendapp.RecommendAppsManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallazo.R;
import com.dallazo.activity.ActivityKuRing;
import com.dallazo.activity.ActivitySubscriber;
import com.dallazo.activity.FragmentActivityMyLove;
import com.dallazo.adapter.BookListAdapter;
import com.dallazo.app.MyApp;
import com.dallazo.asynctask.GetMyLoveDataTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.control.PullToRefreshView;
import com.dallazo.control.PullToRefreshView.OnHeaderRefreshListener;
import com.dallazo.download.DownloadFile;
import com.dallazo.download.DownloadManager;
import com.dallazo.download.DownloadManager.OnDownloadListener;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.model.ModelMyLovePopPerson;
import com.dallazo.player.PlayerManager;
import com.dallazo.player.PlayerManager.PlayType;
import com.dallazo.util.BitmapUtil;
import com.dallazo.util.ConstantsUtil;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.PreferencesUtil;
import com.dallazo.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的爱听主页
 */
public class FragmentMyLoveMain extends FragmentBase {
    /**
     * The one fetch in flight; it is kept so that a new request can cancel the one before it.
     */
    private GetMyLoveDataTask mGetMyLoveTask;
    private PullToRefreshView mPullToRefreshView;
    private ListView listView;
    private BookListAdapter adapter;
    private List<ModelBook> mbooks;
    private TextView tvLikeCount, tvPop, tvUserName, tvLevel, tvDownloadCount;
    private RelativeLayout rlLikeItem, rlDownloadItem, rlHistoryItem, rlGuessULike, rlYourJob;
    private View llHead, rlRecommendApp, rlGiveMeMoney, rlJoke, rlKuRing, rlLottery,
            rlLocalBook, rlTxtBooks;

    /**
     * The user's own entry, parsed from the "me" field of the response. It is null until a fetch
     * succeeds and is cleared on login and logout; while it is null the level and rank texts stay
     * hidden.
     */
    private ModelMyLovePopPerson myData;
    /**
     * Parsed from the "top" field and passed, together with myData, to FragmentMyLovePop.
     */
    private List<ModelMyLovePopPerson> mPopData;

    /**
     * Inflated list header that holds most profile and entry views; the rows found in mLayout
     * instead sit outside the list.
     */
    private View header;

    private ImageView ivHasUpdate, ivUserHead, ivDownloadingTag;

    /**
     * Bar that offers to resume the last playback. It is hidden after 30 seconds, by the close
     * button or once play is tapped.
     */
    private View llPlayRecord;
    private TextView tvText;
    private Button btnPlay, btnClose;

    @Override
    protected int getMainLayoutResId() {
        return R.layout.fragment_my_love_main;
    }

    @Override
    protected void initValues() {
        mbooks = new ArrayList<ModelBook>();

    }

    @Override
    protected void initViews() {
        mPullToRefreshView = (PullToRefreshView) mLayout.findViewById(R.id.main_pull_refresh_view);
        // Inflated with no parent because the ListView adopts it as a header; on older platform
        // levels addHeaderView must come before setAdapter, which happens later in setAdapters.
        header = LayoutInflater.from(mActivity).inflate(R.layout.view_fragment_main_my_love_header, null);
        listView = (ListView) mLayout.findViewById(R.id.listView);
        listView.addHeaderView(header);

        tvLikeCount = (TextView) header.findViewById(R.id.tvLikeCount);
        tvPop = (TextView) header.findViewById(R.id.tvPop);
        tvUserName = (TextView) header.findViewById(R.id.tvUserName);
        ivHasUpdate = (ImageView) header.findViewById(R.id.ivHasUpdate);
        tvLevel = (TextView) header.findViewById(R.id.tvLevel);
        ivUserHead = (ImageView) header.findViewById(R.id.ivUserHead);

        rlLikeItem = (RelativeLayout) header.findViewById(R.id.rlLikeItem);
        rlGuessULike = (RelativeLayout) header.findViewById(R.id.rlGuessULike);
        rlDownloadItem = (RelativeLayout) header.findViewById(R.id.rlDownloadItem);
        tvDownloadCount = (TextView) header.findViewById(R.id.tvDownloadCount);
        rlHistoryItem = (RelativeLayout) header.findViewById(R.id.rlHistoryItem);
        ivDownloadingTag = (ImageView) header.findViewById(R.id.ivDownloadingTag);

        rlYourJob = (RelativeLayout) header.findViewById(R.id.rlYourJob);
        rlJoke = (RelativeLayout) header.findViewById(R.id.rlJoke);
        rlKuRing = (RelativeLayout) header.findViewById(R.id.rlKuRing);
        rlLottery = (RelativeLayout) header.findViewById(R.id.rlLottery);
        rlTxtBooks = (RelativeLayout) header.findViewById(R.id.rlTxtBooks);

        llHead = header.findViewById(R.id.llHead);

        // These three rows and the play-record bar are looked up in mLayout, not in header, so
        // they live outside the scrolling list.
        rlRecommendApp = mLayout.findViewById(R.id.rlRecommendApp);
        rlGiveMeMoney = mLayout.findViewById(R.id.rlGiveMeMoney);
        rlLocalBook = mLayout.findViewById(R.id.rlLocalBook);

        tvText = (TextView) mLayout.findViewById(R.id.tvText);
        btnPlay = (Button) mLayout.findViewById(R.id.btnPlay);
        btnClose = (Button) mLayout.findViewById(R.id.btnClose);
        llPlayRecord = mLayout.findViewById(R.id.llPlayRecord);

        // Reads the online parameter "stopJoke"; only the exact string "true" hides the joke row,
        // and any other value leaves it visible.
        MobclickAgent.updateOnlineConfig(mActivity);
        if (MobclickAgent.getConfigParams(mActivity, "stopJoke").equals("true")) {
            rlJoke.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setValuesForViews() {
        // Only pull-down refresh is used; loading more from the bottom is turned off.
        mPullToRefreshView.setNeedPullHighLoadMore(false);

        btnSearch.setVisibility(View.VISIBLE);
        tvTitle.setText("我的爱听");

        // The "k-goapk" channel never shows the recommended-apps row.
        if (GlobalDataManager.getInstance().getChannelId().equals("k-goapk")) {
            rlRecommendApp.setVisibility(View.GONE);
        }
        /**处理订阅用户显示*/
        if (null != GlobalDataManager.getInstance().getSubscriberInfo()) {
            //有用户信息，说明已经登录；邮箱登录没有头像地址，用默认头像
            String imageUrl = GlobalDataManager.getInstance().getSubscriberInfo().getImageUrl();
            // The cached avatar file is named by the hash code of the image URL plus ".jpg", e.g.
            // a hash of -4821 gives IMAGE_CACHE_DIR + "-4821.jpg". A null URL, as with email
            // login, yields just ".jpg" in that folder, which normally does not exist, so the
            // default picture is used.
            String imagePath = ConstantsUtil.IMAGE_CACHE_DIR + (imageUrl == null ? "" : imageUrl.hashCode()) + ".jpg";
            File file = new File(imagePath);
            // Both branches pass the bitmap through toRoundBitmap, so a cached photo and the
            // default resource look the same shape.
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                ivUserHead.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.personal_userpicbg);
                ivUserHead.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
            }

            tvUserName.setText(GlobalDataManager.getInstance().getSubscriberInfo().getName());


            tvLevel.setVisibility(View.VISIBLE);
            tvPop.setVisibility(View.VISIBLE);
            // This method reruns after login, so the listeners that the logged-out branch
            // installed are removed here; otherwise tapping the name would still open the login
            // screen.
            tvUserName.setOnClickListener(null);
            ivUserHead.setOnClickListener(null);

            // myData is null before the first fetch and right after login, so level and rank stay
            // hidden until getMyLoveData calls back. With data, the level line reads level, then a
            // full-width space, then coins.
            if (null != myData) {
                tvLevel.setText("等级:" + myData.getLevel() + "　" + "金币:" + myData.getIntegration());
                tvPop.setText(myData.getMySeq());
            } else {
                tvLevel.setVisibility(View.GONE);
                tvPop.setVisibility(View.GONE);
            }
        } else {
            //没有用户信息，说明未登录
            tvUserName.setText("未登录");
            // Logged out: level and rank are hidden and the name and avatar become login buttons.
            tvLevel.setVisibility(View.GONE);
            tvPop.setVisibility(View.GONE);

            /**设置默认头像*/
            Bitmap bitmap = BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.personal_userpicbg);
            ivUserHead.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));

            /**设置点击事件*/
            tvUserName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(mActivity, ActivitySubscriber.class));
                }
            });
            ivUserHead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(mActivity, ActivitySubscriber.class));
                }
            });
        }

        // Counts are rebuilt on each call; the download count is the size of DownloadManager's
        // book hash, not the number of files.
        tvLikeCount.setText(GlobalDataManager.getInstance().getLikeBookList().size() + "本书");
        tvDownloadCount.setText(DownloadManager.getInstance().getBookHash().size() + "本书");

        //检测是否正在下载
        if (DownloadManager.getInstance().getDownloadFileTask() == null) {
            ivDownloadingTag.setVisibility(View.INVISIBLE);
        } else {
            ivDownloadingTag.setVisibility(View.VISIBLE);
        }

        //检测是否有更新
        boolean hasUpdate = false;
        ModelBook mbModelBook;
        for (int intI = 0; intI < GlobalDataManager.getInstance().getLikeBookList().size(); intI++) {
            mbModelBook = GlobalDataManager.getInstance().getLikeBookList().get(intI);
            if (mbModelBook.getNewCount() > 0) {
                hasUpdate = true;
                ivHasUpdate.setVisibility(View.VISIBLE);
                break;
            }
        }
        if (!hasUpdate) {
            ivHasUpdate.setVisibility(View.GONE);
        }

        // Below platform level 9 the recommended-apps row is hidden too, so either this check or
        // the channel check can hide it.
        if (Build.VERSION.SDK_INT < 9) {
            rlRecommendApp.setVisibility(View.GONE);
        }

        // The "k-gfan" channel hides the text-books row.
        if (GlobalDataManager.getInstance().getChannelId().equals("k-gfan")) {
            rlTxtBooks.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        // Setting a listener makes the head area clickable, so taps there are consumed here
        // instead of reaching the list's header row.
        llHead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rlLikeItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLikeFragment();
            }
        });

        rlDownloadItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadFragment();
            }
        });

        rlHistoryItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistoryFragment();
            }
        });

        rlGuessULike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuessULikeFragment();
            }
        });

        rlYourJob.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rank page with whatever data has arrived; each key is left out when
                // its value is null, so the bundle may be empty.
                FragmentMyLovePop fragment = new FragmentMyLovePop();
                Bundle bundle = new Bundle();
                if (null != myData) {
                    bundle.putSerializable("me", myData);
                }
                if (null != mPopData) {
                    // The cast holds because Gson builds an ArrayList for a List target.
                    bundle.putSerializable("popData", (Serializable) mPopData);
                }
                fragment.setArguments(bundle);
                showFragment(mReplaceLayoutId, fragment);
            }
        });

        tvPop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Unlike rlYourJob, the rank text opens the page only when both the user entry and
                // the top list are present.
                if (null != myData && null != mPopData) {
                    FragmentMyLovePop fragment = new FragmentMyLovePop();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("me", myData);
                    bundle.putSerializable("popData", (Serializable) mPopData);
                    fragment.setArguments(bundle);
                    showFragment(mReplaceLayoutId, fragment);
                }
            }
        });

        // A pull-down re-runs the fetch; both success and failure callbacks end the refresh
        // animation.
        mPullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                getMyLoveData();
            }
        });

        // Assigns the inherited listener field. State changes are ignored; only a change in
        // downloaded files refreshes the count.
        onDownloadListener = new OnDownloadListener() {
            @Override
            public void onStateChanged(DownloadFile downloadFile) {
            }

            @Override
            public void onFileChanged() {
                tvDownloadCount.setText(DownloadManager.getInstance().getBookHash().size() + "本书");
            }
        };

        rlJoke.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the "joke" analytics event before opening the activity.
                MobclickAgent.onEvent(mActivity, "joke");
                startActivity(new Intent(mActivity, ActivityWord.class));
            }
        });

        rlKuRing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, ActivityKuRing.class));
            }
        });

        rlLottery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rlTxtBooks.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rlRecommendApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics click event, then opens the recommended-apps screen.
                MobclickAgent.onEvent(mActivity, "click_good_app_mylove");
                RecommendAppsManager.openRecommendActivity(mActivity);
            }
        });

        rlGiveMeMoney.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry row replaces the content of mReplaceLayoutId with a new fragment
                // instance.
                showFragment(mReplaceLayoutId, new FragmentSupport360());
            }
        });

        rlLocalBook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(mReplaceLayoutId, new FragmentLocalBook());
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //延迟当用IO的任务
                getMyLoveData();

            }
        }, 100);

        // Runs 30 * 1000 = 30000 ms later and hides the bar whether or not checkLastPlay showed
        // it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //半分钟之后隐藏
                llPlayRecord.setVisibility(View.GONE);
            }
        }, 30 * 1000);

        // The resume bar is checked only when the stored last-play view position is 0.
        if(GlobalDataManager.getInstance().getLastPlayViewPosition() == 0){
            checkLastPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null mPullToRefreshView means initViews has not yet found the views, so filling them
        // now would fail; the same check guards the network and login callbacks.
        if (null != mPullToRefreshView) {
            setValuesForViews();
        }
    }

    /**
     * 显示“喜欢的书籍”页面
     */
    private void showLikeFragment() {
        // Logs the "myfavorite" event before showing the liked-books list.
        MobclickAgent.onEvent(mActivity, "myfavorite");
        FragmentLikeBookList fragment = new FragmentLikeBookList();
        showFragment(mReplaceLayoutId, fragment);
    }

    /**
     * 显示下载书籍页面
     */
    private void showDownloadFragment() {
        FragmentDownloadList fragment = new FragmentDownloadList();
        showFragment(mReplaceLayoutId, fragment);
    }

    /**
     * 显示历史播放
     */
    private void showHistoryFragment() {
        FragmentHistoryBookList fragment = new FragmentHistoryBookList();
        showFragment(mReplaceLayoutId, fragment);
    }

    /**
     * 显示猜你喜欢
     */
    private void showGuessULikeFragment() {
        // The first visit shows FragmentFollow and sets the flag at once, so later taps go
        // straight to the guess list even if no label was chosen.
        boolean selectLoveLabel = PreferencesUtil.getInstance(mActivity).getBoolean("selectLoveLabel");
        if (selectLoveLabel) {
            FragmentGuessULikeBookList fragment = new FragmentGuessULikeBookList();
            showFragment(mReplaceLayoutId, fragment);
        } else {
            showFragment(mReplaceLayoutId, new FragmentFollow());
            PreferencesUtil.getInstance(mActivity).putBoolean("selectLoveLabel", true);

            // Only when hosted in FragmentActivityMyLove: once a label is selected, the guess list
            // replaces the follow page 100 ms later.
            if (mActivity instanceof FragmentActivityMyLove) {
                ((FragmentActivityMyLove) mActivity).setOnSelectedLoveLabelListener(new FragmentActivityMyLove.OnSelectedLoveLabelListener() {
                    @Override
                    public void onSelected() {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FragmentGuessULikeBookList fragment = new FragmentGuessULikeBookList();
                                showFragment(mReplaceLayoutId, fragment);
                            }
                        }, 100);
                    }
                });
            }
        }
    }

    private void getMyLoveData() {
        if (null != mGetMyLoveTask) {//多次联网，只保留最后一次启动的
            mGetMyLoveTask.cancel(true);
        }
        // Each call replaces the field, so only the newest task can be cancelled next time.
        mGetMyLoveTask = new GetMyLoveDataTask(mActivity);
        mGetMyLoveTask.setRequestResponse(new OnRequestResponse<String>() {
            @Override
            public void responseSuccess(String result) {
                try {
                    // The "me" and "top" parses sit in separate try blocks, so a missing "me" key
                    // does not stop "top" from being read, and the reverse.
                    String me = new JSONObject(result).getString("me");
                    Gson gson = new Gson();
                    myData = gson.fromJson(me, ModelMyLovePopPerson.class);
                    // Published to GlobalDataManager so other screens can read the same entry,
                    // then the header is refreshed with level and rank.
                    GlobalDataManager.getInstance().setMyData(myData);
                    //更新数据源后更新视图
                    if (null != mPullToRefreshView) {
                        setValuesForViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Gson gson = new Gson();
                    String top = jsonObject.getString("top");
                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                    // ModelMyLovePopPerson elements rather than maps.
                    Type listType = new TypeToken<List<ModelMyLovePopPerson>>() {
                    }.getType();
                    mPopData = gson.fromJson(top, listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Ends the refresh only after both parses have been tried, whether or not they
                // succeeded.
                if (null != mPullToRefreshView) {
                    mPullToRefreshView.onHeaderRefreshComplete();
                }
            }

            @Override
            public void responseFailure(Exception e) {
                if (null != mPullToRefreshView) {
                    mPullToRefreshView.onHeaderRefreshComplete();
                }
            }
        });

        // From platform level 11, execute() runs tasks one at a time, so the thread pool executor
        // lets this fetch run alongside other AsyncTasks; older levels run execute() in parallel
        // already. The same two arguments go to the task either way.
        if (Build.VERSION.SDK_INT > 10) {
            mGetMyLoveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 50, 1);
        } else {
            mGetMyLoveTask.execute(50, 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //////////////////////////////////////接口实现/////////////////////////////////////

    @Override
    public void loginSuccess() {
        // Clears the previous account's entry so that its level and rank are hidden while the new
        // fetch runs.
        myData = null;
        //更新数据源后更新视图
        if (null != mPullToRefreshView) {
            setValuesForViews();
        }
        getMyLoveData();
    }

    @Override
    public void logoutSuccess() {
        // Logout clears the entry and refreshes the header without fetching again.
        myData = null;
        //更新数据源后更新视图
        if (null != mPullToRefreshView) {
            setValuesForViews();
        }
    }

    @Override
    public void likeBookUpdated() {
        // Can be called before the views exist or before the liked list is loaded, hence both null
        // checks.
        if (tvLikeCount != null && GlobalDataManager.getInstance().getLikeBookList() != null) {
            tvLikeCount.setText(GlobalDataManager.getInstance().getLikeBookList().size() + "本书");
        }
    }

    private void checkLastPlay() {
        if (null != GlobalDataManager.getInstance().getHistoryBookList()) {
            // Looks up the book saved as last played in the history list; the first id match wins,
            // and no match leaves book null.
            long lastPlayBookId = PreferencesUtil.getInstance(MyApp.mInstance).getLong("lastPlayBookId", 0L);
            String lastPlayType = PreferencesUtil.getInstance(MyApp.mInstance).getString("lastPlayType");
            ModelBook book = null;
            for (ModelBook modelBook : GlobalDataManager.getInstance().getHistoryBookList()) {
                if (modelBook.getId() == lastPlayBookId) {
                    book = modelBook;
                    break;
                }
            }
            final ModelBook lastPlayBook = book;

            // The bar appears only for a found book with a chapter number of 0 or more and a
            // position above 0; a saved position of 0 means there is nothing to resume.
            if (null != lastPlayBook && lastPlayBook.getLastPlayChapterNum() >= 0 && lastPlayBook.getLastPlayPos() > 0) {
                llPlayRecord.setVisibility(View.VISIBLE);

                btnClose.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llPlayRecord.setVisibility(View.GONE);
                    }
                });

                // The stored type string is compared with the string form of each PlayType
                // constant; each branch sets the text and what the play button does.
                if (lastPlayType.equals("" + PlayType.BOOK)) {
                    String title = lastPlayBook.getLastPlayChapterTitle();
                    // A missing chapter title falls back to the chapter number, e.g. chapter 3
                    // gives "第3章".
                    if (null == title) {
                        title = "第" + lastPlayBook.getLastPlayChapterNum() + "章";
                    }
                    tvText.setText("您上次收听到:" + lastPlayBook.getName() + title + StringUtil.formatSongTime(lastPlayBook.getLastPlayPos()));
                    btnPlay.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rebuilds a chapter from the fields saved on the book, starts it at
                            // the saved position, hides the bar and opens the player.
                            ModelChapter chapter = new ModelChapter();
                            chapter.setNumber(lastPlayBook.getLastPlayChapterNum());
                            chapter.setAudioURL(lastPlayBook.getLastPlayChapterUrl());
                            chapter.setTitle(lastPlayBook.getLastPlayChapterTitle());
                            PlayerManager.getInstance().startPlay(lastPlayBook, chapter, PlayType.BOOK, lastPlayBook.getLastPlayPos());

                            llPlayRecord.setVisibility(View.GONE);
                            MethodsUtil.gotoPlayer(mActivity);
                        }
                    });
                } else if (lastPlayType.equals("" + PlayType.RADIO)) {
                    tvText.setText("您上次收听到:" + lastPlayBook.getName());
                    btnPlay.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Radio resumes with no chapter and position -1, and its text shows
                            // only the book name.
                            PlayerManager.getInstance().startPlay(lastPlayBook, PlayType.RADIO, -1);

                            llPlayRecord.setVisibility(View.GONE);
                            MethodsUtil.gotoPlayer(mActivity);
                        }
                    });
                } else if (lastPlayType.equals("" + PlayType.DOWNLOAD_BOOK)) {
                    // Same as the book branch but started as DOWNLOAD_BOOK.
                    String title = lastPlayBook.getLastPlayChapterTitle();
                    if (null == title) {
                        title = "第" + lastPlayBook.getLastPlayChapterNum() + "章";
                    }
                    tvText.setText("您上次收听到:" + lastPlayBook.getName() + title + StringUtil.formatSongTime(lastPlayBook.getLastPlayPos()));
                    btnPlay.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ModelChapter chapter = new ModelChapter();
                            chapter.setNumber(lastPlayBook.getLastPlayChapterNum());
                            chapter.setAudioURL(lastPlayBook.getLastPlayChapterUrl());
                            chapter.setTitle(lastPlayBook.getLastPlayChapterTitle());
                            PlayerManager.getInstance().startPlay(lastPlayBook, chapter, PlayType.DOWNLOAD_BOOK, lastPlayBook.getLastPlayPos());

                            llPlayRecord.setVisibility(View.GONE);
                            MethodsUtil.gotoPlayer(mActivity);
                        }
                    });
                } else if (lastPlayType.equals("" + PlayType.LOCAL_MUSIC_FILE)) {
                    String title = lastPlayBook.getLastPlayChapterTitle();
                    if (null == title) {
                        title = "第" + lastPlayBook.getLastPlayChapterNum() + "章";
                    }
                    // The text for a local file leaves out the book name.
                    tvText.setText("您上次收听到:" + title + StringUtil.formatSongTime(lastPlayBook.getLastPlayPos()));
                    btnPlay.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For local files the saved chapter URL is a file path.
                            String url = lastPlayBook.getLastPlayChapterUrl();
                            File file = new File(url);
                            if (file.exists()) {
                                //播放其所在目录的所有
                                File folder = file.getParentFile();
                                // A stand-alone book is built for the folder: named after it, with
                                // an id taken from the hash of its absolute path and book type 4.
                                ModelBook book = new ModelBook();
                                book.setName(folder.getName());
                                book.setId(folder.getAbsolutePath().hashCode());
                                book.setAuthor("本地文件");
                                book.setBookType(4);
                                // Keeps files whose extension after the last dot, upper-cased, is
                                // in musicExt; e.g. "a.mp3" gives "MP3". A name with no dot is
                                // rejected, and a ".mp3" name yields "MP3".
                                File[] files = folder.listFiles(new FileFilter() {
                                    @Override
                                    public boolean accept(File pathname) {
                                        if (!pathname.isDirectory()) {
                                            String path = pathname.getName();
                                            int pos = path.lastIndexOf(".");
                                            if (pos >= 0) {
                                                String ext = path.substring(pos + 1);
                                                ext = ext.toUpperCase();
                                                if (ConstantsUtil.musicExt.contains(ext)) {
                                                    return true;
                                                }
                                            }
                                        }

                                        return false;
                                    }
                                });

                                // Chapters follow listFiles order, which is unspecified;
                                // curChapter stays null if no file's absolute path equals the
                                // saved string exactly.
                                ModelChapter curChapter = null;
                                List<ModelChapter> chapters = new ArrayList<ModelChapter>();
                                for (int i = 0; i < files.length; i++) {
                                    File chapterFile = files[i];
                                    ModelChapter chapter = new ModelChapter();
                                    chapter.setAudioURL(chapterFile.getAbsolutePath());
                                    chapter.setTitle(chapterFile.getName());
                                    if (chapter.getAudioURL().equals(url)) {
                                        curChapter = chapter;
                                    }

                                    chapters.add(chapter);
                                }
                                book.setOverview(folder.getAbsolutePath() + "目录下的所有音频文件");
                                book.setChapters(chapters);
                                // Plays the whole folder, starting from the matched chapter at the
                                // saved position.
                                PlayerManager.getInstance().startPlay(book, curChapter, PlayType.LOCAL_MUSIC_FILE, lastPlayBook.getLastPlayPos());
                                MethodsUtil.gotoPlayer(mActivity);
                            } else {
                                //隐藏记录并提示文件不存在
                                llPlayRecord.setVisibility(View.GONE);
                                MethodsUtil.showToast("文件不存在，或许已经被删除");
                            }
                        }
                    });
                }
            }
        }
    }
}
