/*
 * Lays out a channel's books two per row: row n binds items 2n and 2n+1 into an A half and a B
 * half, each with a name, a cover and a play count. getCount shrinks the row count to match, and
 * on the last row the B half is hidden when the item count is odd. Tapping either cover asks
 * FragmentTodayRecommendMain to play the default chapter of that front-page entry. Play counts of
 * ten thousand or more are shown in whole units of 万, truncated.
 */
package com.dallazo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.fragment.FragmentTodayRecommendMain;
import com.dallazo.manager.AsyncImageLoadManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelFrontPage;
import com.dallazo.util.MethodsUtil;

import java.util.List;

/**
 * 今日推荐_频道书籍列表
 */
public class TodayRecommendChannelBookListAdapter extends BaseListAdapter<ModelFrontPage> {
	private FragmentTodayRecommendMain mFragment;
	private AsyncImageLoadManager mAsyncImageLoader = AsyncImageLoadManager.getAsyncImageLoader();
	public TodayRecommendChannelBookListAdapter(List<ModelFrontPage> items, Context context,FragmentTodayRecommendMain fragment) {
		super(items, context);
		mFragment = fragment;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.item_today_recommend_channel_book_list;
	}
	// 每行显示两本书
	@Override
	public int getCount() {
		// The item count is halved and rounded up: 5 items give 5/2+1 = 3 rows, 4 give 2, and an
		// empty list gives 0.
		int n = mItems.size()%2==0?mItems.size()/2:mItems.size()/2+1;
		return n;
	}
	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;

		viewHolder.tvNameA = (TextView) convertView.findViewById(R.id.tvNameA);
		viewHolder.tvNameB = (TextView) convertView.findViewById(R.id.tvNameB);
		viewHolder.llBookB = (LinearLayout)convertView.findViewById(R.id.llBookB);
		viewHolder.ivCoverA = (ImageView) convertView.findViewById(R.id.ivCoverA);
		viewHolder.ivCoverB =(ImageView) convertView.findViewById(R.id.ivCoverB);
		viewHolder.tvNumA = (TextView) convertView.findViewById(R.id.tvNumA);
		viewHolder.tvNumB = (TextView) convertView.findViewById(R.id.tvNumB);
	}

	@Override
	@SuppressLint("SetTextI18n") 
	protected void setValuesForViews(View convertView, final int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;

		// Left book of the row; for example, row 2 binds item 4.
		ModelBook bookA = mItems.get(position*2).getBook();	
		viewHolder.tvNameA.setText(bookA.getName());

		// getPlayCount must hold a decimal integer string, since Integer.valueOf throws
		// NumberFormatException otherwise.
		int playCount = Integer.valueOf(bookA.getPlayCount());
		// Below 10000 the raw string is shown; otherwise integer division drops the remainder, so
		// 25678 is shown as 2万.
		if(playCount < 10000)
			viewHolder.tvNumA.setText(bookA.getPlayCount()+"");
		else
			viewHolder.tvNumA.setText(playCount/10000+"万");
		
		
		
		MethodsUtil.setBookCoverView(bookA,viewHolder.ivCoverA);
		// A new listener replaces the old one on every bind, and it looks the item up by the
		// captured position, so a reused row never plays the book it showed before.
		viewHolder.ivCoverA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mFragment.playDefaultChapter(mItems.get(position*2));
			}
		});
		// Only a full pair shows the B half; with 5 items, row 2 gives index 2*2+1 = 5, which is
		// not below 5, so that half is hidden.
		if(position*2+1<mItems.size())
		{
			// Visibility is set back to VISIBLE because a row view last used for an odd last row
			// would otherwise stay hidden.
			viewHolder.llBookB.setVisibility(LinearLayout.VISIBLE);
			ModelBook bookB = mItems.get(position*2+1).getBook();	
			viewHolder.tvNameB.setText(bookB.getName());
			MethodsUtil.setBookCoverView(bookB,viewHolder.ivCoverB);

			// The same conversion as for the A book, with the same rule for parsing and for the
			// 10000 threshold.
			playCount = Integer.valueOf(bookB.getPlayCount());
			if(playCount < 10000)
				viewHolder.tvNumB.setText(bookB.getPlayCount()+"");
			else
				viewHolder.tvNumB.setText(playCount/10000+"万");
			
			viewHolder.ivCoverB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mFragment.playDefaultChapter(mItems.get(position*2+1));
				}
			});
		}else
			viewHolder.llBookB.setVisibility(LinearLayout.INVISIBLE);
	}

	//================================================================================
	// Private classes
	//================================================================================

	/**
	 * 
	 *书籍ViewHolder
	 */
	private class MyViewHolder extends ViewHolder {
		TextView tvNameA,tvNameB,tvNumA,tvNumB;

		LinearLayout llBookB;
		ImageView ivCoverA,ivCoverB;
	}

	

}
