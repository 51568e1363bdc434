/*
 * Binds the timer-close duration options, each a comma-separated string, and marks the option
 * equal to the selected string with a check. Only the text before the first comma is shown, while
 * the selection compares the whole string, so two entries with the same label but different values
 * are told apart. An entry with no comma is shown whole, because split then returns a one-element
 * array.
 */
package com.dallazo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;

import java.util.List;

/**
 *选择关闭时间_列表
 */
public class TimerCloseTimeListAdapter extends BaseListAdapter<String> {
	/**
	 * Full entry string of the chosen option; null hides every check.
	 */
	private String mSelectedTime;

	public TimerCloseTimeListAdapter(List<String> items, Context context,String selectedTime) {
		super(items, context);
		setSelectedTime(selectedTime);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.item_timer_close_list;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;

		viewHolder.ivOk = (ImageView) convertView.findViewById(R.id.ivOk);
		viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
	}

	@Override
	@SuppressLint("SetTextI18n") 
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;

		// 条目格式为 "显示文本,值"，只显示逗号前的部分
		viewHolder.tvTitle.setText(mItems.get(position).split(",")[0]);
		// For example, an entry "A,1" shows "A" and is checked only when the selected string is
		// exactly "A,1", not "A".
		if(getSelectedTime() != null && getSelectedTime().equals(mItems.get(position)))
		{
			viewHolder.ivOk.setVisibility(View.VISIBLE);
		}else
		{
			viewHolder.ivOk.setVisibility(View.INVISIBLE);
		}
	}

	class MyViewHolder extends ViewHolder {
		private ImageView ivOk;
		private TextView tvTitle;
	}

	public String getSelectedTime() {
		return mSelectedTime;
	}

	public void setSelectedTime(String mSelectedTime) {
		this.mSelectedTime = mSelectedTime;
	}

	
}
