/*
 * Shows one copy of the item_my_love_job_list layout for each entry without binding any data. Both
 * view hooks are empty, so every row looks the same.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;

import com.dallazo.R;
import com.dallazo.model.ModelMyLoveJob;

import java.util.List;

public class MyLoveJobListAdapter extends BaseListAdapter<ModelMyLoveJob> {
	public MyLoveJobListAdapter(List<ModelMyLoveJob> items, Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}
	
	@Override
	protected int getLayResId() {
		return R.layout.item_my_love_job_list;
	}

	@Override
	protected void initViews(View convertView) {
	}

	@Override
	protected void setValuesForViews(View convertView, final int position) {
	}

	class MyViewHolder extends ViewHolder {
	}

}
