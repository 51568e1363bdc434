/*
 * Binds SearchHotKeyword keywords into the same search_item rows the history list uses, through
 * the BaseListAdapter template.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.model.SearchHotKeyword;

import java.util.List;

/**
 * 热搜榜列表，每行显示一个热门关键字。点击由FragmentSearch处理。
 */
public class SearchHotAdapter extends BaseListAdapter<SearchHotKeyword> {

	public SearchHotAdapter(Context context, List<SearchHotKeyword> hotList) {
		super(hotList, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.search_item;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		// The delete icon is never looked up here, so it keeps the layout's default hidden state;
		// a ListView reuses rows only within one adapter, so history rows never reach this
		// adapter.
		viewHolder.tvSearchName = (TextView) convertView.findViewById(R.id.tvSearchName);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.tvSearchName.setText(mItems.get(position).getKeyword());
	}

	class MyViewHolder extends ViewHolder {
		public TextView tvSearchName;
	}
}
