/*
 * Lists weekday names, each with a check box that is ticked when the row's position appears in the
 * caller's checked list.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallazo.R;

import java.util.List;

public class SelectWeekdayListAdapter extends BaseListAdapter<String> {
	/**
	 * Holds row indexes written as strings, such as "0" or "3", not day names. The caller's list
	 * is kept as given, so later changes to it show on the next redraw.
	 */
	private List<String> mCheckedDays;
	public SelectWeekdayListAdapter(List<String> items, Context context, List<String> checkedDays) {
		super(items, context);
		mCheckedDays = checkedDays;
	}

	@Override
	protected BaseListAdapter<String>.ViewHolder getViewHolder() {

		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {

		return R.layout.select_week_day_list_item;
	}
	
	class MyViewHolder extends ViewHolder{
		TextView tvWeekdayName;
		CheckBox cbChooseState;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.tvWeekdayName = (TextView) convertView.findViewById(R.id.tvWeekdayName);
		viewHolder.cbChooseState = (CheckBox) convertView.findViewById(R.id.cbChooseState);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.tvWeekdayName.setText(mItems.get(position));
		// Position 2 is ticked only if the list holds "2". The check box is set in both branches
		// because recycled rows keep their old state.
		if(mCheckedDays.contains(""+position)){
			viewHolder.cbChooseState.setChecked(true);
		}else{
			viewHolder.cbChooseState.setChecked(false);
		}
	}
	


}
