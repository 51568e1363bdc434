/*
 * Shows a four-page ViewPager with a sliding indicator under four tab titles. Pages 0 to 2 are
 * joke lists, each filled by its own HTTP task. Page 3 is a fixed list of three shortcut entries
 * that start other activities. Each joke list begins with a single null placeholder. The first
 * load is a pull-down refresh or a simulated one. A refresh prepends newer items keyed on the
 * first item's time, and the footer button appends older items keyed on the last item's time.
 * initValues must create the lists and adapters before initViews fills views and setAdapters binds
 * them.
 */
package com.belradex.joke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belradex.recommendapp.ActivityRecommendApps;
import com.dallazo.model.SearchHotKeyword;
import com.belradex.recommendapp.ActivityFrame;
import com.dallazo.activity.ActivityKuRing;
import com.dallazo.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityWord extends ActivityFrame {
	/**
	 * Page views in pager order; index 0 to 3 matches the setCurrentItem calls on the titles and
	 * the positions tested in onPageSelected.
	 */
	private List<View> views;
	/**
	 * Each list is shared by reference with its adapter, so changing it and calling
	 * notifyDataSetChanged updates the screen; a list holding just one null entry means no data
	 * has arrived yet.
	 */
	private List<ModelJoke> mJokes1, mJokes2, mJokes3;
	/**
	 * Fixed entries for page 3, filled once by addMore; their type field picks the activity
	 * started on click.
	 */
	private List<SearchHotKeyword> mItems4;
	
	private ViewPagerUtil viewPagerUtil;
	private ListView lvList1, lvList2, lvList3, lvList4;
	private TextView tvTitle1, tvTitle2, tvTitle3, tvTitle4;
	private Button btnLoadingMore1, btnLoadingMore2, btnLoadingMore3;
	private ProgressBar pbLoadingMoreBook1, pbLoadingMoreBook2, pbLoadingMoreBook3;
	private RelativeLayout rlFooterView1, rlFooterView2, rlFooterView3;
	private ViewPager vpPager;
	private PullToRefreshView2 mPullToRefreshView1,mPullToRefreshView2,mPullToRefreshView3,mPullToRefreshView4;
	private ImageView ivIndicator;
	
	private WordJokeListAdapter mAdapter1, mAdapter2, mAdapter3;
	private SearchHotAdapter mAdapter4;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.joke_activity_word);
	}
	
	@Override
	protected void initValues() {
		// Must exist before initViews runs, since initViews appends each inflated page to it.
		views = new ArrayList<View>();
		
		mJokes1 = new ArrayList<ModelJoke>();
		// The null placeholder gives the adapter one row before any data and marks "never loaded"
		// for the refresh, page-select and request code.
		mJokes1.add(null);
		mAdapter1 = new WordJokeListAdapter(mJokes1, mActivityFrame);
		
		mJokes2 = new ArrayList<ModelJoke>();
		mJokes2.add(null);
		mAdapter2 = new WordJokeListAdapter(mJokes2, mActivityFrame);
		
		mJokes3 = new ArrayList<ModelJoke>();
		mJokes3.add(null);
		mAdapter3 = new WordJokeListAdapter(mJokes3, mActivityFrame);
		
		mItems4 = new ArrayList<SearchHotKeyword>();
		mAdapter4 = new SearchHotAdapter(mActivityFrame, mItems4);
		
		// Page 3 content is local, so it is ready before the views exist and never needs a
		// request.
		addMore();
	}

	@Override
	protected void initViews() {
		vpPager = (ViewPager)findViewById(R.id.vpPager);
		ivIndicator = (ImageView)findViewById(R.id.ivIndicator);
		tvTitle1 = (TextView)findViewById(R.id.tvTitle1);
		tvTitle2 = (TextView)findViewById(R.id.tvTitle2);
		tvTitle3 = (TextView)findViewById(R.id.tvTitle3);
		tvTitle4 = (TextView)findViewById(R.id.tvTitle4);
		
		View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.joke_view_pager_word, null);
		views.add(view);
		lvList1 = (ListView)view.findViewById(R.id.lvList);
		mPullToRefreshView1 = (PullToRefreshView2)view.findViewById(R.id.jokePullToRefreshView);
		// The footer holds the load-more button and its progress bar; each list gets its own
		// footer so the three pages page independently.
		rlFooterView1 = (RelativeLayout)LayoutInflater.from(mActivityFrame).inflate(R.layout.joke_list_more_button, null);
		lvList1.addFooterView(rlFooterView1);
		btnLoadingMore1 = (Button)rlFooterView1.findViewById(R.id.btnLoadingMoreId);
		pbLoadingMoreBook1 = (ProgressBar)rlFooterView1.findViewById(R.id.pbLoadingMoreBookId);
		
		view = LayoutInflater.from(mActivityFrame).inflate(R.layout.joke_view_pager_word, null);
		views.add(view);
		lvList2 = (ListView)view.findViewById(R.id.lvList);
		mPullToRefreshView2 = (PullToRefreshView2)view.findViewById(R.id.jokePullToRefreshView);
		rlFooterView2 = (RelativeLayout)LayoutInflater.from(mActivityFrame).inflate(R.layout.joke_list_more_button, null);
		lvList2.addFooterView(rlFooterView2);
		btnLoadingMore2 = (Button)rlFooterView2.findViewById(R.id.btnLoadingMoreId);
		pbLoadingMoreBook2 = (ProgressBar)rlFooterView2.findViewById(R.id.pbLoadingMoreBookId);
		
		view = LayoutInflater.from(mActivityFrame).inflate(R.layout.joke_view_pager_word, null);
		views.add(view);
		lvList3 = (ListView)view.findViewById(R.id.lvList);
		mPullToRefreshView3 = (PullToRefreshView2)view.findViewById(R.id.jokePullToRefreshView);
		rlFooterView3 = (RelativeLayout)LayoutInflater.from(mActivityFrame).inflate(R.layout.joke_list_more_button, null);
		lvList3.addFooterView(rlFooterView3);
		btnLoadingMore3 = (Button)rlFooterView3.findViewById(R.id.btnLoadingMoreId);
		pbLoadingMoreBook3 = (ProgressBar)rlFooterView3.findViewById(R.id.pbLoadingMoreBookId);
		
		// Page 3 reuses the same layout but gets no load-more footer, since its three entries
		// never grow.
		view = LayoutInflater.from(mActivityFrame).inflate(R.layout.joke_view_pager_word, null);
		lvList4 = (ListView)view.findViewById(R.id.lvList);
		lvList4.setDivider(getResources().getDrawable(R.drawable.joke_xian));
		mPullToRefreshView4 = (PullToRefreshView2)view.findViewById(R.id.jokePullToRefreshView);
		// Added last so that index 3 of views is this page.
		views.add(view);
	}
	
	private void addMore(){
		SearchHotKeyword item1 = new SearchHotKeyword();
		item1.setKeyword("热门游戏");
		// Type codes 8, 9 and 10 are matched in the lvList4 item click handler: 8 and 10 open
		// ActivityRecommendApps with the game or app type, and 9 opens ActivityKuRing.
		item1.setType(8);
		mItems4.add(item1);
		SearchHotKeyword item2 = new SearchHotKeyword();

		item2.setKeyword("热门铃声");
		item2.setType(9);
		mItems4.add(item2);
		SearchHotKeyword item3 = new SearchHotKeyword();
		item3.setKeyword("热门应用");
		item3.setType(10);
		mItems4.add(item3);
		
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("内涵段子");
		// Loading more from the bottom is done only through the footer button, so the pull view's
		// own footer and pull-up loading are turned off on all four pages.
		mPullToRefreshView1.hideFooterView();
		mPullToRefreshView1.setNeedPullHighLoadMore(false);
		mPullToRefreshView2.hideFooterView();
		mPullToRefreshView2.setNeedPullHighLoadMore(false);
		mPullToRefreshView3.hideFooterView();
		mPullToRefreshView3.setNeedPullHighLoadMore(false);
		mPullToRefreshView4.hideFooterView();
		mPullToRefreshView4.setNeedPullHighLoadMore(false);
		
		// The indicator is a quarter of the screen width, one slot per tab; onPageScrolled moves
		// it by the same quarter scale.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MethodsUtil.getScreenWidth(mActivityFrame)/4, LinearLayout.LayoutParams.WRAP_CONTENT);
		ivIndicator.setLayoutParams(params);
	}
	
	@Override
	protected void setListeners() {
		
		
		lvList1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false for the placeholder row, or for a position past the list such as
				// the footer row, leaves the long press unhandled and shows no dialog.
				if(position >= mJokes1.size() || mJokes1.get(position) == null)
					return false;
				showOpDialog(mJokes1.get(position).getContent());
				return true;
			}
			
		});
		
		lvList2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(position >= mJokes2.size() || mJokes2.get(position) == null)
					return false;
				showOpDialog(mJokes2.get(position).getContent());
				return true;
			}
			
		});
		
		lvList3.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(position >= mJokes3.size() || mJokes3.get(position) == null)
					return false;
				showOpDialog(mJokes3.get(position).getContent());
				return true;
			}
			
		});
		
		mPullToRefreshView1.setOnHeaderRefreshListener(new PullToRefreshView2.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView2 view) {
				// While only the placeholder is present, loadMore is true, so the response is
				// appended after the placeholder is cleared and the footer state is set; no time
				// bounds are sent because the first item is null.
				if(mJokes1.size() == 1&&mJokes1.get(0)==null){//首次加载
					requestData1(true);
				}else
					requestData1(false);
			}
		});
		
		// The button hides itself and shows the spinner; responseSuccess restores or hides the
		// footer once the request returns.
		btnLoadingMore1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnLoadingMore1.setVisibility(View.INVISIBLE);
				pbLoadingMoreBook1.setVisibility(View.VISIBLE);
				requestData1(true);
			}
		});
		
		tvTitle1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(0);
			}
		});
		
		mPullToRefreshView2.setOnHeaderRefreshListener(new PullToRefreshView2.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView2 view) {
				if(mJokes2.size() == 1 && mJokes2.get(0) == null){//首次加载
					requestData2(true);
				}else
					requestData2(false);
			}
		});
		
		btnLoadingMore2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnLoadingMore2.setVisibility(View.INVISIBLE);
				pbLoadingMoreBook2.setVisibility(View.VISIBLE);
				requestData2(true);
			}
		});
		
		tvTitle2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(1);
			}
		});
		
		mPullToRefreshView3.setOnHeaderRefreshListener(new PullToRefreshView2.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView2 view) {
				if(mJokes3.size() == 1 && mJokes3.get(0) == null){//首次加载
					requestData3(true);
				}else
					requestData3(false);
			}
		});
		
		btnLoadingMore3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnLoadingMore3.setVisibility(View.INVISIBLE);
				pbLoadingMoreBook3.setVisibility(View.VISIBLE);
				requestData3(true);
			}
		});
		
		tvTitle3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(2);
			}
		});
		tvTitle4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(3);
			}
		});
		
		// ViewPagerUtil receives the pager, the four page views and this listener; the listener
		// moves the indicator and starts each page's first load.
		viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				int currentItem = arg0;

				// Indicator offset is a quarter of the finished pages plus a quarter of the
				// partial scroll, in integer pixels. With a 1080 px screen, page 1 and a 540 px
				// offset: 1080*1/4 + 540/4 = 270 + 135 = 405.
				int margin = MethodsUtil.getScreenWidth(mActivityFrame)*currentItem/4 + arg2/4;

				// View.setX exists only from API 11, so older devices move the indicator through
				// its left margin instead.
				if(Build.VERSION.SDK_INT < 11){
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ivIndicator.getLayoutParams();
					lp.setMargins(margin, 0, 0, 0);
					ivIndicator.setLayoutParams(lp);
				}else
					ivIndicator.setX(margin);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
					// A page gets its first load only when it is selected while still holding just
					// the placeholder; later visits do nothing, and page 3 never needs a load.
					if(position == 0&&mJokes1.size() == 1&&mJokes1.get(0)==null){//首次加载
						mPullToRefreshView1.simulatePullDown();
					}else if(position == 1&&mJokes2.size() == 1&&mJokes2.get(0)==null){//首次加载
						mPullToRefreshView2.simulatePullDown();
					}else if(position == 2&&mJokes3.size() == 1&&mJokes3.get(0)==null){//首次加载
						mPullToRefreshView3.simulatePullDown();
					}
				
			}
			
		});
		lvList4.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position is used directly as the index because lvList4 has no header or footer
				// rows.
				SearchHotKeyword siItem = mItems4.get(position);
				if(siItem.getType() == 8){//游戏
					Intent i = new Intent(mActivityFrame, ActivityRecommendApps.class);
					i.putExtra(ActivityRecommendApps.TYPE, ActivityRecommendApps.TYPE_GAME);
					startActivity(i);
				}else if(siItem.getType() == 9){//铃声
					Intent i = new Intent(mActivityFrame, ActivityKuRing.class);
					startActivity(i);
				}else if(siItem.getType() == 10){//应用
					Intent i = new Intent(mActivityFrame, ActivityRecommendApps.class);
					i.putExtra(ActivityRecommendApps.TYPE, ActivityRecommendApps.TYPE_APP);
					startActivity(i);
				}
			}
		});
		
		// Paired with unRegisterNetworkState in onDestroy.
		NetworkManager.getInstance(mActivityFrame).registerNetworkState();
	}

	@Override
	protected void setAdapters() {
		lvList1.setAdapter(mAdapter1);
		lvList2.setAdapter(mAdapter2);
		lvList3.setAdapter(mAdapter3);
		lvList4.setAdapter(mAdapter4);
	}

	@Override
	protected void initOver() {
		// Page 0's first load is started here after a 500 ms delay, because onPageSelected runs
		// only when the page changes and page 0 is shown first.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				mPullToRefreshView1.simulatePullDown();
			}
			
		}, 500);
	}
	
	/**
	 * loadMore true appends older jokes after the last one; false prepends newer jokes before the
	 * first one. Both use create_time as the bound.
	 */
	private void requestData1(final boolean loadMore){
		HttpGetHesitateJokeTask task = new HttpGetHesitateJokeTask(this);
		
		task.setListener(new HttpRequestBaseTask.OnHttpRequestListener<ModelGetJokeResponse>() {
			@Override
			public void responseSuccess(ModelGetJokeResponse response) {
				// An empty or null result leaves the list unchanged, so the placeholder stays and
				// the page is still treated as never loaded.
				if(response != null &&  response.getData()!= null && response.getData().size()>0){
					//移除空的
					if(mJokes1.size() == 1 && mJokes1.get(0) == null)
						mJokes1.clear();
					// addAll(0, ...) keeps the newest items at the top after a refresh. For
					// example, refreshing a list [C, D] with [A, B] gives [A, B, C, D].
					if(loadMore)
						mJokes1.addAll(response.getData());
					else
						mJokes1.addAll(0,response.getData());
					mAdapter1.notifyDataSetChanged();
				}
				// The header spinner is stopped whether or not data arrived.
				mPullToRefreshView1.onHeaderRefreshComplete();
				// The footer is updated only after an append; a refresh leaves it as it was. The
				// footer stays visible when the response is null or reports more data, and is
				// removed when the server reports no more.
				if(loadMore){
					if(response == null || response.isHas_more()){
						rlFooterView1.setVisibility(View.VISIBLE);
						btnLoadingMore1.setVisibility(View.VISIBLE);
						pbLoadingMoreBook1.setVisibility(View.INVISIBLE);
					}else{
						rlFooterView1.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void responseFailure(Exception e) {
				mPullToRefreshView1.onHeaderRefreshComplete();
				// On failure the footer is removed, which also hides load-more until a later
				// append reports more data.
				rlFooterView1.setVisibility(View.GONE);
			}
		});
		
		// Only one bound is ever set per request: max from the last item for appends, min from the
		// first item for refreshes. Both stay null while the placeholder is first.
		String max_create_time = null;
		if(loadMore && mJokes1.size() > 0&&mJokes1.get(0)!=null)
			max_create_time = mJokes1.get(mJokes1.size()-1).getCreate_time();
		
		String min_create_time = null;
		if(!loadMore && mJokes1.size() > 0&&mJokes1.get(0)!=null)
			min_create_time = mJokes1.get(0).getCreate_time();
		
		// Passes 20 followed by the two time bounds to the task; the task decides how they are
		// used.
		task.executeOnExecutor(20, max_create_time, min_create_time);
	}
	
	/**
	 * Same flow as requestData1, but uses HttpGetRecentJokeTask and bounds on behot_time instead
	 * of create_time.
	 */
	private void requestData2(final boolean loadMore){
		HttpGetRecentJokeTask task = new HttpGetRecentJokeTask(this);
		
		task.setListener(new HttpRequestBaseTask.OnHttpRequestListener<ModelGetJokeResponse>() {
			@Override
			public void responseSuccess(ModelGetJokeResponse response) {
				if(response != null &&  response.getData()!= null && response.getData().size()>0){
					//移除空的
					if(mJokes2.size() == 1&&mJokes2.get(0)==null)
						mJokes2.clear();
					if(loadMore)
						mJokes2.addAll(response.getData());
					else
						mJokes2.addAll(0,response.getData());
					mAdapter2.notifyDataSetChanged();
				}
				mPullToRefreshView2.onHeaderRefreshComplete();
				if(loadMore){
					if(response == null || response.isHas_more()){
						rlFooterView2.setVisibility(View.VISIBLE);
						btnLoadingMore2.setVisibility(View.VISIBLE);
						pbLoadingMoreBook2.setVisibility(View.INVISIBLE);
					}else{
						rlFooterView2.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void responseFailure(Exception e) {
				mPullToRefreshView2.onHeaderRefreshComplete();
				rlFooterView2.setVisibility(View.GONE);
			}
		});
		
		String max_behot_time = null;
		if(loadMore && mJokes2.size() > 0&&mJokes2.get(0)!=null)
			max_behot_time = mJokes2.get(mJokes2.size()-1).getBehot_time();
		
		String min_behot_time = null;
		if(!loadMore && mJokes2.size() > 0&&mJokes2.get(0)!=null)
			min_behot_time = mJokes2.get(0).getBehot_time();
		
		// Passes 20 and the behot_time bounds; the same argument order as in requestData1.
		task.executeOnExecutor(20, max_behot_time, min_behot_time);
	}
	
	/**
	 * Same flow as requestData2, but uses HttpGetHotJokeTask for page 2's list, footer and pull
	 * view.
	 */
	private void requestData3(final boolean loadMore){
		HttpGetHotJokeTask task = new HttpGetHotJokeTask(this);
		
		task.setListener(new HttpRequestBaseTask.OnHttpRequestListener<ModelGetJokeResponse>() {
			@Override
			public void responseSuccess(ModelGetJokeResponse response) {
				if(response != null &&  response.getData()!= null && response.getData().size()>0){
					//移除空的
					if(mJokes3.size() == 1&&mJokes3.get(0)==null)
						mJokes3.clear();
					if(loadMore)
						mJokes3.addAll(response.getData());
					else
						mJokes3.addAll(0,response.getData());
					mAdapter3.notifyDataSetChanged();
				}
				mPullToRefreshView3.onHeaderRefreshComplete();
				if(loadMore){
					if(response == null || response.isHas_more()){
						rlFooterView3.setVisibility(View.VISIBLE);
						btnLoadingMore3.setVisibility(View.VISIBLE);
						pbLoadingMoreBook3.setVisibility(View.INVISIBLE);
					}else{
						rlFooterView3.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void responseFailure(Exception e) {
				mPullToRefreshView3.onHeaderRefreshComplete();
				rlFooterView3.setVisibility(View.GONE);
			}
		});
		
		String max_behot_time = null;
		if(loadMore && mJokes3.size() > 0&&mJokes3.get(0)!=null)
			max_behot_time = mJokes3.get(mJokes3.size()-1).getBehot_time();
		
		String min_behot_time = null;
		if(!loadMore && mJokes3.size() > 0&&mJokes3.get(0)!=null)
			min_behot_time = mJokes3.get(0).getBehot_time();
		
		task.executeOnExecutor(20, max_behot_time, min_behot_time);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in setListeners, so the network state listener is
		// released along with the activity.
		NetworkManager.getInstance(mActivityFrame).unRegisterNetworkState();
	}
	/**
	 * Lets the user share or copy the given joke text; a tap on either option acts at once and
	 * then closes the dialog.
	 */
	private void showOpDialog(final String txt){
		AlertDialog.Builder dialog  = new AlertDialog.Builder(mActivityFrame);
		dialog.setTitle("操作");
		String[] ops = new String[]{"分享","复制"};
		// Option 0 starts as checked, but the listener fires only on a tap, so nothing is shared
		// until the user picks an option.
		dialog.setSingleChoiceItems(ops, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==0){
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/*");//笑话分享
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					intent.putExtra(Intent.EXTRA_TEXT, txt);
					// NEW_TASK is set on the send intent; the chooser uses the activity title as
					// its heading.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(intent, getTitle()));
				}else if(which==1){
					// Uses the older android.text.ClipboardManager, whose plain setText works on
					// all API levels the SDK check above allows.
					ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);   
					cmb.setText(txt);
					Toast.makeText(mActivityFrame, "已经复制到粘贴板", Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
