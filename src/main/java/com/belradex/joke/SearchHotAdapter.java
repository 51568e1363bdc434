/*
 * Shows each SearchHotKeyword's keyword as one joke_hot_item row through the BaseListAdapter
 * template, which manages row reuse and the holder.
 */
package com.belradex.joke;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dallazo.adapter.BaseListAdapter;
import com.dallazo.model.SearchHotKeyword;

import java.util.List;

/**
 * Description: "更多"页的列表，每行显示一项的名称
 */
public class SearchHotAdapter extends BaseListAdapter<SearchHotKeyword> {

	public SearchHotAdapter(Context context, List<SearchHotKeyword> list) {
		super(list, context);
	}

	private class MyViewHolder extends BaseListAdapter<SearchHotKeyword>.ViewHolder
	{
		private TextView tvHotName;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.joke_hot_item;
	}

	@Override
	protected void initViews(View convertView) {
		// The base adapter has just stored the MyViewHolder from getViewHolder in holder, so this
		// cast holds.
		MyViewHolder myHolder = (MyViewHolder)holder;
		myHolder.tvHotName = (TextView)convertView.findViewById(R.id.tvHotName);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		// For a recycled row, holder was reloaded from the row's tag, so it already carries the
		// tvHotName found when the row was first built.
		MyViewHolder myHolder = (MyViewHolder)holder;
		myHolder.tvHotName.setText(mItems.get(position).getKeyword());
	}
}
