/*
 * Binds SearchHistory keywords into search_item rows through BaseListAdapter and turns each row's
 * delete icon into a call to the owning FragmentSearch with that row's entry.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.fragment.FragmentSearch;
import com.dallazo.model.SearchHistory;

import java.util.List;

/**
 * 搜索历史列表，每行显示关键字和删除按钮，删除交给FragmentSearch.deleteHistory。
 */
public class SearchHistoryAdapter extends BaseListAdapter<SearchHistory> {
	/**
	 * Receives the delete requests; the adapter itself never removes anything from mItems.
	 */
	private FragmentSearch mFragment;

	public SearchHistoryAdapter(Context context, FragmentSearch fragment, List<SearchHistory> historyList) {
		super(historyList, context);
		mFragment = fragment;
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
		viewHolder.tvSearchName = (TextView) convertView.findViewById(R.id.tvSearchName);
		// Kept as a plain View, so the delete control can be any view type in the layout.
		viewHolder.ivDel = convertView.findViewById(R.id.ivDel);
		// search_item的删除按钮默认隐藏，只有历史行显示
		viewHolder.ivDel.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		// Final so the click listener made below captures this row's entry, not whichever entry
		// the row shows later.
		final SearchHistory history = mItems.get(position);
		viewHolder.tvSearchName.setText(history.getKeyword());
		// 每次绑定都换监听器，复用的行删除的是当前这条
		viewHolder.ivDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragment.deleteHistory(history);
			}
		});
	}

	class MyViewHolder extends ViewHolder {
		public TextView tvSearchName;
		public View ivDel;
	}
}
