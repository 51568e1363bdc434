/*
 * Shows a "my tasks" list built only from local data. initValues creates the job list and its
 * adapter, initViews finds the ListView, and setAdapters connects the two.
 */
package com.dallazo.fragment;

import android.view.View;
import android.widget.ListView;

import com.dallazo.R;
import com.dallazo.adapter.MyLoveJobListAdapter;
import com.dallazo.model.ModelMyLoveJob;

import java.util.ArrayList;
import java.util.List;

/**
 * 爱听任务
 * 
 */
public class FragmentMyLoveJob extends FragmentBase {

	private List<ModelMyLoveJob> jobs;
	private MyLoveJobListAdapter mAdapter;

	private ListView listView;
	

	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_main_my_love_job;
	}

	@Override
	protected void initValues() {
		// Three default-constructed jobs are added and nothing else loads or changes the list, so
		// it always shows exactly three rows.
		jobs = new ArrayList<ModelMyLoveJob>();
		jobs.add(new ModelMyLoveJob());
		jobs.add(new ModelMyLoveJob());
		jobs.add(new ModelMyLoveJob());
		
		mAdapter = new MyLoveJobListAdapter(jobs, mActivity);
	}

	@Override
	protected void initViews() {
		listView = (ListView) mLayout.findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		btnSearch.setVisibility(View.VISIBLE);
		tvTitle.setText("我的任务");
	}

	
	@Override
	protected void setListeners() {
		
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mAdapter);
	}
	
	@Override
	protected void initOver() {

	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
