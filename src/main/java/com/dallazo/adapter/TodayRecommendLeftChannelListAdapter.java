/*
 * Lists recommendation channels, each row holding a title, a "more" icon and a nested MyGridView
 * of that channel's books, fed by a TodayRecommendBookGridListAdapter. Clicks go to
 * FragmentTodayRecommendMain: the more icon calls showBookList with the channel, and a grid cell
 * calls playDefaultChapter with that cell's front-page entry. The same fragment is also handed to
 * each inner grid adapter.
 */
package com.dallazo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.control.MyGridView;
import com.dallazo.fragment.FragmentTodayRecommendMain;
import com.dallazo.model.ModelChannel;
import com.dallazo.model.ModelFrontPage;

import java.util.List;

/**
 * 今日推荐_左侧频道列表
 */
public class TodayRecommendLeftChannelListAdapter extends BaseListAdapter<ModelChannel> {


	/**
	 * Receives the more-icon and book-cell clicks from every row, and is passed on to each inner
	 * grid adapter.
	 */
	private FragmentTodayRecommendMain mFragment;

	public TodayRecommendLeftChannelListAdapter(List<ModelChannel> items, Context context, FragmentTodayRecommendMain fragment) {
		super(items, context);
		mFragment = fragment;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.item_today_recommend_left_channel_list;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;

		viewHolder.gvBook = (MyGridView) convertView.findViewById(R.id.gvBook);
		viewHolder.tvTitleName = (TextView) convertView.findViewById(R.id.tvTitleName);
		viewHolder.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);

	}

	@Override
	@SuppressLint("SetTextI18n") 
	protected void setValuesForViews(View convertView, final int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;

		viewHolder.tvTitleName.setText(mItems.get(position).getName());
		
		 // A fresh inner adapter is built on every bind from the channel's front-page list, so a
		 // reused row shows the current channel's books and not the previous channel's.
		 viewHolder.mAdapter = new TodayRecommendBookGridListAdapter(mItems.get(position).getFrontPageList(), mContext, mFragment);
		 viewHolder.gvBook.setAdapter(viewHolder.mAdapter);
		 viewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFragment.showBookList(mItems.get(position));
			}
		});
		 
		 // The outer position picks the channel and position2 picks the cell in its grid; for
		 // example, the third cell of the second channel plays getFrontPageList().get(2) of item
		 // 1.
		 viewHolder.gvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> view, View arg1, int position2, long arg3) {
				mFragment.playDefaultChapter(mItems.get(position).getFrontPageList().get(position2));
			}
			 
		});
	}	
	
	
	//================================================================================
	// Private classes
	//================================================================================

	/**
	 * 
	 *频道ViewHolder
	 */
	private class MyViewHolder extends ViewHolder {
		private TextView tvTitleName;
		private ImageView ivMore;
		private MyGridView gvBook;
		/**
		 * Holds the grid's adapter next to the grid it feeds, and is replaced on each bind.
		 */
		private TodayRecommendBookGridListAdapter mAdapter; 
	}

}
