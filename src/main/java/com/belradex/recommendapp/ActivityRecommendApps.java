/*
 * Shows a list of recommended apps, limited by the TYPE extra to all entries, apps only or games
 * only. The list comes from one of three places: a list passed in the intent, a list already held
 * by RecommendAppsManager, or a pull-to-refresh request. Every source writes into mAppList, which
 * the adapter shares. filterData then drops entries by rating and installed state and rotates the
 * order, before notifyDataSetChanged. onResume removes apps installed in the meantime.
 */
package com.belradex.recommendapp;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ActivityRecommendApps extends ActivityFrame
{

	/**
	 * Intent extra keys: a boolean choosing the passed-in list, and the serialized list itself.
	 */
	public static String USE_CACHE_DATA = "USE_CACHE_DATA";
	public static String APPS = "APPS";

	private ListView                 lvList;                  // 应用列表
	private PullToRefreshView1       mPullToRefreshView;      // 上拉加载刷新控件

	private RecommendAppsListApater  mAppListAdapter;
	private List<ModelApp>      mAppList;
	
	private Button                   btnBackHome;             // 返回首页
	
	/**
	 * Key of the intent extra whose value is one of TYPE_GAME, TYPE_APP or TYPE_ALL.
	 */
	public static String             TYPE = "type";
	public static String             TYPE_GAME = "typeGame";
	public static String             TYPE_APP = "typeApp";
	public static String             TYPE_ALL = "typeAll";
	
	private String                   type;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.recommend_activity_recommend_apps);
	}

	@Override
	protected void initValues() {
		type = getIntent().getStringExtra(TYPE);
		if(type == null ){
			type = TYPE_ALL;
		}
		mAppList              = new ArrayList<ModelApp>();
		// The adapter holds mAppList itself, so later add, remove and clear calls appear after
		// notifyDataSetChanged.
		mAppListAdapter       = new RecommendAppsListApater(mAppList, mActivityFrame);
	}

	@Override
	protected void initViews() {
		lvList                = (ListView) findViewById(R.id.lvList);
		mPullToRefreshView    = (PullToRefreshView1) findViewById(R.id.ribenren);
		btnBackHome           = (Button) findViewById(R.id.btnBackHome);
		tvPrompt              = (TextView) findViewById(R.id.tvPrompt);
		
	}

	private TextView tvPrompt;
	
	@Override
	protected void setValuesForViews() {
		// The prompt stays visible only when the running package has that exact name.
		if(!getPackageName().equals("com.imaginationstudionew")){
			tvPrompt.setVisibility(View.GONE);
		}
		mPullToRefreshView.setNeedPullHighLoadMore( false );
		mPullToRefreshView.hideFooterView();
		
		// Default title; the games type replaces it.
		tvTitle.setText("热门应用");
		if(type.equals(TYPE_GAME))
		{
			tvTitle.setText("热门游戏");
		}
		btnBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners() {
		// 顶部和底部刷新监听器
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView1.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView1 view) {
				requestRecommendApps();
			}
		});
		
		btnBackHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Paired with unRegisterNetworkState in onDestroy.
		NetworkManager.getInstance( mActivityFrame ).registerNetworkState();
		
	}

	@Override
	protected void setAdapters() {
		lvList.setAdapter( mAppListAdapter );
	}

	@Override
	protected void initOver() {
		// Passed-in data: pull-down refresh is turned off and the home button is shown.
		boolean _isUseCache = getIntent().getBooleanExtra(USE_CACHE_DATA, false);
		if(_isUseCache){
			mPullToRefreshView.setNeedPullDownUpdate( false);
			List<ModelApp> _apps = (List<ModelApp>) getIntent().getSerializableExtra(APPS);
			mAppList.addAll(_apps);
			filterData();
			mAppListAdapter.notifyDataSetChanged();
			btnBackHome.setVisibility(View.VISIBLE);
		} else {
			// A list already loaded by the manager is added after a 10 ms post, and refreshing is
			// turned off.
			if ( RecommendAppsManager.getInstance( this ).getRecommendApps() != null ){
				mHandler.postDelayed( new Runnable() {
					
					@Override
					public void run() {
						mAppList.addAll( RecommendAppsManager.getInstance(mActivityFrame  ).getRecommendApps() );
						filterData();
						mAppListAdapter.notifyDataSetChanged();
					}
				}, 10 );
				mPullToRefreshView.setNeedPullDownUpdate( false);
			} else {
				// With no data yet, a null placeholder row is added and a pull-down is started one
				// second later; a successful request clears the placeholder.
				mAppList.add( null );
				mHandler.postDelayed( new Runnable() {
					@Override
					public void run() {
						mPullToRefreshView.simulatePullDown();
					}
				}, 1000 );
				
			}
			
		}
	}
	
	private void requestRecommendApps()
	{
		RecommendAppsManager.getInstance( this ).requestRecommendApps( new RecommendAppsManager.OnGetListener()
		{
			@Override
			public void onSuccess( List<ModelApp> recommendApps2 )
			{
				// A null or empty result leaves the current list, placeholder included, untouched;
				// the header is completed in both cases.
				if ( recommendApps2 != null && recommendApps2.size() > 0 )
				{
						mAppList.clear();
						mAppList.addAll( recommendApps2 );
						filterData();
						mAppListAdapter.notifyDataSetChanged();
						mPullToRefreshView.setNeedPullDownUpdate( false );
				}
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			
			@Override
			public void onFailed()
			{
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		} );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		NetworkManager.getInstance( mActivityFrame ).unRegisterNetworkState();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Installed state is checked again each time the screen returns, so apps installed
		// meanwhile drop out.
		if(mAppListAdapter != null){
			removeInstalledApp();
			mAppListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * TYPE_APP drops entries rated "2" and TYPE_GAME drops those rated "1". The i-- after each
	 * remove rechecks the index the next element shifted into: for [a(2), b(2)], removing a moves
	 * b to 0, and i goes to -1 then back to 0.
	 */
	private void filterData(){
		if(type.equals(TYPE_APP)){
			for(int i = 0 ; i < mAppList.size() ; i++ ){
				ModelApp _app = mAppList.get(i);
				if(_app.getRating().equals("2")){
					mAppList.remove(i);
					i--;
				}
			}
		} else if(type.equals(TYPE_GAME)){
			for(int i = 0 ; i < mAppList.size() ; i++ ){
				ModelApp _app = mAppList.get(i);
				if(_app.getRating().equals("1")){
					mAppList.remove(i);
					i--;
				}
			}
		}
		removeInstalledApp();
		reSort();
	}
	
	private void removeInstalledApp(){
		for(int i = 0 ; i < mAppList.size() ; i++ ){
			ModelApp _app = mAppList.get(i);
			// Null placeholders are kept, since they have no package to check.
			if(_app == null ){
				continue;
			}
			if(MethodsUtil.checkAppInstalled(mActivityFrame, _app.getPackageName()) ){
				mAppList.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * Rotates the list from a random start k. For [A,B,C,D] and k=2, C and D are copied first,
	 * removeAll leaves [A,B], and the result is [C,D,A,B]. removeAll works by equality, so a front
	 * element equal to a moved one is dropped too.
	 */
	private void reSort(){
		// With fewer than two items, no rotation changes the order.
		if(mAppList.size() < 2){
			return;
		}
		Random _random = new Random();
		int _firstIndex = _random.nextInt(mAppList.size());
		List<ModelApp> _temp = new ArrayList<ModelApp>();
		_temp.addAll(mAppList);
		mAppList.clear();
		for(int i = _firstIndex ; i < _temp.size() ; i++){
			mAppList.add(_temp.get(i));
		}
		_temp.removeAll(mAppList);
		mAppList.addAll(_temp);
	}
	
}
