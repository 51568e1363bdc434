/*
 * Fills one channel's grid of recommended books, showing each book's short comment as its caption
 * along with its cover, which MethodsUtil.setBookCoverView loads. Items are ModelFrontPage
 * entries, and each cell reads the ModelBook they wrap. TodayRecommendLeftChannelListAdapter
 * builds one of these per channel row and attaches the cell click handler to the grid itself, so
 * this adapter only binds views.
 */
package com.dallazo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.fragment.FragmentTodayRecommendMain;
import com.dallazo.manager.AsyncImageLoadManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelFrontPage;
import com.dallazo.util.MethodsUtil;

import java.util.List;

/**
 * 今日推荐_书籍网格列表
 */
public class TodayRecommendBookGridListAdapter extends BaseListAdapter<ModelFrontPage> {
	private FragmentTodayRecommendMain mFragment;
	private AsyncImageLoadManager mAsyncImageLoader = AsyncImageLoadManager.getAsyncImageLoader();
	public TodayRecommendBookGridListAdapter(List<ModelFrontPage> items, Context context,FragmentTodayRecommendMain fragment) {
		super(items, context);
		mFragment = fragment;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.item_today_recommend_book_grid_list;
	}

	@Override
	protected void initViews(View convertView) {
		// The inherited holder is cast to MyViewHolder, which getViewHolder supplies, and the
		// ivImage and tvTitle IDs must exist in item_today_recommend_book_grid_list.
		MyViewHolder viewHolder = (MyViewHolder) holder;

		viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
		viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
	}

	@Override
	@SuppressLint("SetTextI18n") 
	protected void setValuesForViews(View convertView, int position) {
		// getBook is dereferenced with no check, so every front-page entry passed in must carry a
		// book.
		final   ModelFrontPage frontpage  = mItems.get(position);
			ModelBook book =  frontpage.getBook();
		MyViewHolder viewHolder = (MyViewHolder) holder;

		// The caption is the book's short comment, not its name as in the other book lists.
		viewHolder.tvTitle.setText(book.getShortComment());
		// Cover loading goes through the shared helper, so the other book lists show covers the
		// same way.
		MethodsUtil.setBookCoverView(book,viewHolder.ivImage);
	}

	//================================================================================
	// Private classes
	//================================================================================

	/**
	 * 
	 *书籍ViewHolder
	 */
	private class MyViewHolder extends ViewHolder {
		ImageView ivImage;
		TextView tvTitle;
	}

	

}
