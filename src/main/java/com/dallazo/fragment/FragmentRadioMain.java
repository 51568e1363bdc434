/*
 * Shows three swipeable pages of radio regions in a ViewPager: a type grid, a China list and an
 * international list. An indicator image slides under the three tab labels. Each page's list is
 * fetched through a RadioGetRegionsTask kept in one shared field. The type list loads at start,
 * and the other two load the first time their page is selected while their list is still empty.
 * Tapping any region opens FragmentRadioChannelList with that region under the "region" argument,
 * shown through showFragment into mReplaceLayoutId.
 */
package com.dallazo.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.adapter.RadioChinaListAdapter;
import com.dallazo.adapter.RadioInterListAdapter;
import com.dallazo.adapter.RadioTypeListAdapter;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.asynctask.RadioGetRegionsTask;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.model.ModelRadioRegions;
import com.belradex.joke.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentRadioMain extends FragmentBase {
	private GridView gvRadioType;
	/**
	 * Index of the selected page, from 0 to 2. onPageSelected reads it as the previous page before
	 * overwriting it.
	 */
	private int currIndex = 0;
	/**
	 * Left margin that centres the indicator within one third of the screen width, computed in
	 * initImageView.
	 */
	private int indicatorOffset;
	private int indicatorWidth;
	private ImageView ivIndicator;
	private TextView tvMainTopic;
	private TextView tvChina;
	private TextView tvInter;
	private ViewPager vpRadio;
	private ViewPagerUtil viewPagerUtil;
	/**
	 * Page views in tab order: type, China, international. onPageSelected and the tab clicks rely
	 * on these indices.
	 */
	List<View> pageList;
	private RelativeLayout llRadioType;
	private RelativeLayout llRadioChina;
	private RelativeLayout llRadioInternation;
	private ListView lvRadioChina;
	private ListView lvRadioInter;
	private Boolean[] positionValue = new Boolean[3];

	private ProgressBar pbLoadingRadioType;
	private ProgressBar pbLoadingRadioChina;
	private ProgressBar pbLoadingRadioInter;

	private RadioTypeListAdapter mRadioTypeListAdapter;
	private List<ModelRadioRegions> radioTypeList;
	private List<ModelRadioRegions> radioChinaList;
	private List<ModelRadioRegions> radioInterList;
	private RadioChinaListAdapter mRadioChinaListAdapter;
	private RadioInterListAdapter mRadioInterListAdapter;
	private RadioGetRegionsTask mRadioGetRegionsTask;

	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_radio_main;
	}

	@Override
	protected void initValues() {
		positionValue[0] = false;
		positionValue[1] = false;
		positionValue[2] = false;
		radioTypeList = new ArrayList<ModelRadioRegions>();
		radioChinaList = new ArrayList<ModelRadioRegions>();
		radioInterList = new ArrayList<ModelRadioRegions>();
		// Adapters are bound to these list objects before any view exists. The request callbacks
		// therefore refill the same lists rather than replacing them.
		mRadioTypeListAdapter = new RadioTypeListAdapter(mActivity, radioTypeList);
		mRadioChinaListAdapter = new RadioChinaListAdapter(mActivity, radioChinaList);
		mRadioInterListAdapter = new RadioInterListAdapter(mActivity, radioInterList);
	}

	@Override
	protected void initViews() {
		initImageView();
		tvMainTopic = (TextView) mLayout.findViewById(R.id.tvMainTopic);
		tvChina = (TextView) mLayout.findViewById(R.id.tvChina);
		tvInter = (TextView) mLayout.findViewById(R.id.tvInter);
		vpRadio = (ViewPager) mLayout.findViewById(R.id.vpRadioPager);
		pageList = new ArrayList<View>();
		// Each init call inflates its page and looks up its list and progress bar, which
		// setAdapters and the request methods use later.
		initRadioTypeList();
		initRadioChinaList();
		initRadioInternationList();
		pageList.add(llRadioType);
		pageList.add(llRadioChina);
		pageList.add(llRadioInternation);

	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("广播电台");
		btnBack.setVisibility(View.VISIBLE);
		btnPlayer.setVisibility(View.VISIBLE);
		// With a true "mainPage" argument, the search button replaces the back button. Otherwise
		// back stays visible and search is hidden.
		if (getArguments() != null && getArguments().getBoolean("mainPage")) {
			btnSearch.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		} else {
			btnSearch.setVisibility(View.GONE);
			btnBack.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setListeners() {
		viewPagerUtil = new ViewPagerUtil(vpRadio, pageList, new ViewPager.OnPageChangeListener() {
			// Distance between adjacent tab positions, fixed when this listener is created, so
			// initImageView must already have set indicatorOffset and indicatorWidth. For example,
			// a 1080 px screen and a 120 px line give offset (360 - 120) / 2 = 120, one = 360 and
			// two = 720.
			int one = indicatorOffset * 2 + indicatorWidth;
			int two = one * 2;

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				Animation animation = null;
				// Builds a slide from the previous tab's x position to the new one. It also loads
				// the new page's list if that list is still empty, which retries a load that
				// earlier failed or was cancelled.
				switch (arg0) {
				case 0:
					if (currIndex == 1) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					if (radioTypeList.size() == 0) {
						requestRadioTypeList();
					}
					break;
				case 1:
					if (currIndex == 0) {
						// Moving away from tab 0 starts at indicatorOffset, the indicator's
						// resting position set by the image matrix.
						animation = new TranslateAnimation(indicatorOffset, one, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					if (radioChinaList.size() == 0) {
						requestRadioChinaList();
					}
					break;
				case 2:
					if (currIndex == 0) {
						animation = new TranslateAnimation(indicatorOffset, two, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(one, two, 0, 0);
					}
					if (radioInterList.size() == 0) {
						requestRadioInternationList();
					}
					break;
				}
				currIndex = arg0;
				// Fill-after keeps the indicator at its end position once the 100 ms slide
				// finishes.
				animation.setFillAfter(true);
				animation.setDuration(100);
				ivIndicator.startAnimation(animation);
			}
		});
		gvRadioType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FragmentRadioChannelList fragment = new FragmentRadioChannelList();
				Bundle bundle = new Bundle();
				// The key "region" must match the one FragmentRadioChannelList reads in
				// initValues.
				bundle.putSerializable("region", radioTypeList.get(position));
				fragment.setArguments(bundle);
				showFragment(mReplaceLayoutId, fragment);
			}
		});

		lvRadioChina.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FragmentRadioChannelList fragment = new FragmentRadioChannelList();
				Bundle bundle = new Bundle();
				bundle.putSerializable("region", radioChinaList.get(position));
				fragment.setArguments(bundle);
				showFragment(mReplaceLayoutId, fragment);
			}
		});
		lvRadioInter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FragmentRadioChannelList fragment = new FragmentRadioChannelList();
				Bundle bundle = new Bundle();
				bundle.putSerializable("region", radioInterList.get(position));
				fragment.setArguments(bundle);
				showFragment(mReplaceLayoutId, fragment);
			}
		});

		tvMainTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches only when another tab is selected. The page change then runs
				// onPageSelected, which moves the indicator and loads the page.
				if (currIndex != 0) {
					vpRadio.setCurrentItem(0);
				}
			}
		});
		tvChina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currIndex != 1) {
					vpRadio.setCurrentItem(1);
				}
			}
		});
		tvInter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currIndex != 2) {
					vpRadio.setCurrentItem(2);
				}
			}
		});
	}

	@Override
	protected void setAdapters() {
		gvRadioType.setAdapter(mRadioTypeListAdapter);
		lvRadioChina.setAdapter(mRadioChinaListAdapter);
		lvRadioInter.setAdapter(mRadioInterListAdapter);
	}

	@Override
	protected void initOver() {
		// Only the first page is loaded here. The other two wait for onPageSelected.
		requestRadioTypeList();
	}

	private void initImageView() {
		ivIndicator = (ImageView) mLayout.findViewById(R.id.ivIndicator);
		indicatorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pager_line).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the indicator in the first third of the screen. For example, a 720 px screen and
		// a 100 px line give (240 - 100) / 2 = 70 px.
		indicatorOffset = (screenW / 3 - indicatorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(indicatorOffset, 0);
		ivIndicator.setImageMatrix(matrix);
	}

	private void initRadioTypeList() {
		llRadioType = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.fragment_radio_type_list, null);
		gvRadioType = (GridView) llRadioType.findViewById(R.id.lvRadioType);
		pbLoadingRadioType = (ProgressBar) llRadioType.findViewById(R.id.pbLoadingRadioType);
	}

	private void initRadioChinaList() {
		llRadioChina = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.fragment_radio_china_list, null);
		lvRadioChina = (ListView) llRadioChina.findViewById(R.id.lvRadioChina);
		pbLoadingRadioChina = (ProgressBar) llRadioChina.findViewById(R.id.pbLoadingRadioChina);
	}

	private void initRadioInternationList() {
		llRadioInternation = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.fragment_radio_international_list, null);
		lvRadioInter = (ListView) llRadioInternation.findViewById(R.id.lvRadioInter);
		pbLoadingRadioInter = (ProgressBar) llRadioInternation.findViewById(R.id.pbLoadingRadioInter);
	}

	private void requestRadioTypeList() {
		// All three request methods share mRadioGetRegionsTask, so starting one cancels whichever
		// page's request was still running. If that page's list is still empty, it is requested
		// again when its page is next selected.
		if (mRadioGetRegionsTask != null) {
			mRadioGetRegionsTask.cancel(true);
		}
		mRadioGetRegionsTask = new RadioGetRegionsTask(mActivity);
		mRadioGetRegionsTask.setRequestResponse(new OnRequestResponse<List<ModelRadioRegions>>() {
			@Override
			public void responseSuccess(List<ModelRadioRegions> t) {
				// Clearing before adding means a repeated request replaces the list instead of
				// duplicating entries.
				radioTypeList.clear();
				radioTypeList.addAll(t);
				mRadioTypeListAdapter.notifyDataSetChanged();
				pbLoadingRadioType.setVisibility(View.GONE);
			}

			@Override
			public void responseFailure(Exception e) {
				pbLoadingRadioType.setVisibility(View.GONE);
			}
		});
		// From API 11 the task runs on the shared thread pool, so it does not queue behind other
		// AsyncTasks. Older releases use plain execute.
		if (Build.VERSION.SDK_INT > 10) {
			mRadioGetRegionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "rd_type");
		} else {
			mRadioGetRegionsTask.execute("", "rd_type");
		}
		// The spinner is shown after the task starts, and either callback hides it.
		pbLoadingRadioType.setVisibility(View.VISIBLE);
	}

	private void requestRadioChinaList() {
		if (mRadioGetRegionsTask != null) {
			mRadioGetRegionsTask.cancel(true);
		}
		mRadioGetRegionsTask = new RadioGetRegionsTask(mActivity);
		mRadioGetRegionsTask.setRequestResponse(new OnRequestResponse<List<ModelRadioRegions>>() {
			@Override
			public void responseSuccess(List<ModelRadioRegions> t) {
				radioChinaList.clear();
				radioChinaList.addAll(t);
				// If the current province name contains a region's name, a copy with that region's
				// id is added at the top under a fixed label. For example, province "Hubei
				// Province" and region "Hubei" give an extra first row with Hubei's id. Only the
				// first match is used, and a null or empty province adds nothing.
				String city = GlobalDataManager.getInstance().getCurrentProvince();
				if (city != null && city.length() != 0){
					for (ModelRadioRegions radio : t) {
						if (city.contains(radio.getName())) {
							ModelRadioRegions region = new ModelRadioRegions();
							region.setName("本地台");
							region.setId(radio.getId());
							radioChinaList.add(0, region);
							break;
						}
					}
				}
				mRadioChinaListAdapter.notifyDataSetChanged();
				pbLoadingRadioChina.setVisibility(View.GONE);
			}

			@Override
			public void responseFailure(Exception e) {
				pbLoadingRadioChina.setVisibility(View.GONE);
			}
		});
		if (Build.VERSION.SDK_INT > 10) {
			mRadioGetRegionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "rd_china");
		} else {
			mRadioGetRegionsTask.execute("", "rd_china");
		}
		pbLoadingRadioChina.setVisibility(View.VISIBLE);
	}

	private void requestRadioInternationList() {
		if (mRadioGetRegionsTask != null) {
			mRadioGetRegionsTask.cancel(true);
		}
		mRadioGetRegionsTask = new RadioGetRegionsTask(mActivity);
		mRadioGetRegionsTask.setRequestResponse(new OnRequestResponse<List<ModelRadioRegions>>() {
			@Override
			public void responseSuccess(List<ModelRadioRegions> t) {
				radioInterList.clear();
				radioInterList.addAll(t);
				mRadioInterListAdapter.notifyDataSetChanged();
				pbLoadingRadioInter.setVisibility(View.GONE);
			}

			@Override
			public void responseFailure(Exception e) {
				// On failure the list stays empty, so selecting this page again issues a new
				// request.
				pbLoadingRadioInter.setVisibility(View.GONE);
			}
		});
		if (Build.VERSION.SDK_INT > 10) {
			mRadioGetRegionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "rd_inter");
		} else {
			mRadioGetRegionsTask.execute("", "rd_inter");
		}
		pbLoadingRadioInter.setVisibility(View.VISIBLE);
	}
}
