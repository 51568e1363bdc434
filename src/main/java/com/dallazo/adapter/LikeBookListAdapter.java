/*
 * Shows favourite books with a cover, name, count of new items and an expandable bar of download,
 * share and delete actions. It plugs into the base adapter's holder, layout, view-lookup and
 * binding hooks. Deleting removes the book from the global favourites list, the local database and
 * this adapter's list, and then asks the server to drop it. mOpenBook is shared by all rows and
 * marks the one row whose bar is open.
 */
package com.dallazo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.activity.ActivityDownloadChapterList;
import com.dallazo.database.DatabaseLikeBook;
import com.dallazo.fragment.FragmentBase;
import com.dallazo.manager.FavoriteBooksManager;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.model.ModelBook;
import com.dallazo.util.BusinessUtil;
import com.dallazo.util.MethodsUtil;

import java.util.List;

public class LikeBookListAdapter extends BaseListAdapter<ModelBook> {
	FragmentBase mFragment;
	DatabaseLikeBook mDatabaseLikeBook;
	/**
	 * The book whose bar is open, or null when none is; it is compared by reference.
	 */
	private ModelBook mOpenBook;
	/**
	 * When true, the expand icon is hidden, so no row's bar can be opened.
	 */
	private boolean hidePopIcon;

	public LikeBookListAdapter(List<ModelBook> items, Context context, FragmentBase fragment) {
		super(items, context);
		mFragment = fragment;
		// Database wrapper used by the delete action.
		mDatabaseLikeBook = new DatabaseLikeBook(mContext);
	}

	public LikeBookListAdapter(List<ModelBook> items, Context context,
			FragmentBase fragment, boolean hiddenPopIcon) {
		super(items, context);
		mFragment = fragment;
		mDatabaseLikeBook = new DatabaseLikeBook(mContext);
		hidePopIcon = hiddenPopIcon;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.item_like_book_list;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
		viewHolder.ivDownload = (TextView) convertView.findViewById(R.id.ivDownload);
		viewHolder.ivShare = (TextView) convertView.findViewById(R.id.ivShare);
		viewHolder.ivDel = (TextView) convertView.findViewById(R.id.ivDel);
		viewHolder.tvUpdateCount = (TextView) convertView.findViewById(R.id.tvUpdateCount);
		viewHolder.ivExpand = (ImageView) convertView.findViewById(R.id.ivExpand);
		viewHolder.ivBookCover = (ImageView) convertView.findViewById(R.id.ivBookCover);
		viewHolder.llOp = convertView.findViewById(R.id.llOp);
		// Applied when a row's views are created, so it holds for the life of each row.
		if (hidePopIcon) {
			viewHolder.ivExpand.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setValuesForViews(View convertView, final int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.tvName.setText(mItems.get(position).getName());
		// The badge appears only for positive counts; for example, 3 shows "3", and zero or less
		// hides it.
		if(mItems.get(position).getNewCount()>0){
			viewHolder.tvUpdateCount.setVisibility(View.VISIBLE);
			viewHolder.tvUpdateCount.setText(""+mItems.get(position).getNewCount());
		}else{
			viewHolder.tvUpdateCount.setVisibility(View.GONE);
		}
		
		// Books of type 2 get no download button.
		if(mItems.get(position).getBookType()==2){
			viewHolder.ivDownload.setVisibility(View.GONE);
		}else{
			viewHolder.ivDownload.setVisibility(View.VISIBLE);
		}
		
		viewHolder.ivDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the chapter download screen and passes the book under the "book" extra.
				Intent intent = new Intent(mContext, ActivityDownloadChapterList.class);
				intent.putExtra("book", mItems.get(position));
				mContext.startActivity(intent);
			}
		});
		
		viewHolder.ivShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mItems.get(position).getBookType()==1){
					// Shares the book without a chapter. mContext must be an Activity for the cast
					// to succeed.
					BusinessUtil.shareBook((Activity)mContext, mItems.get(position), null);
				}else{
					BusinessUtil.shareBook((Activity)mContext, mItems.get(position), null);
				}
			}
		});
		
		viewHolder.ivDel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Skips the delete when the position captured at bind time is no longer inside the
				// list.
				if (position < mItems.size()) {
					ModelBook book = mItems.get(position);
					// 本地数据库删除收藏
					GlobalDataManager.getInstance().getLikeBookList().remove(book);
					// The database helper is given a condition fragment that starts with " And "
					// and names the book id.
					mDatabaseLikeBook.DeleteLikeBook(" And bookId="+book.getId());
					// Removing by index and then notifying shifts later rows up and rebinds them
					// with their new positions.
					mItems.remove(position);
					notifyDataSetChanged();
					// 服务器删除收藏
					FavoriteBooksManager.getInstance().removeFavoriteBookFromServer(book);
				}
			}

		});
		
		viewHolder.ivExpand.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tapping the open row closes it, and tapping another row makes that one the only
				// open row.
				if(mOpenBook==mItems.get(position)){
					mOpenBook=null;
				}else{
					mOpenBook=mItems.get(position);
				}
				notifyDataSetChanged();
			}
		});
		
		// Recomputed on each bind, so the bars follow mOpenBook after notifyDataSetChanged.
		if(mOpenBook==mItems.get(position)){
			viewHolder.llOp.setVisibility(View.VISIBLE);
		}else{
			viewHolder.llOp.setVisibility(View.GONE);
		}
		
		MethodsUtil.setBookCoverView(mItems.get(position), viewHolder.ivBookCover);
	}

	class MyViewHolder extends ViewHolder {
		TextView tvName;
		ImageView ivExpand;
		ImageView ivBookCover;
		View llOp;
		TextView ivDownload;
		TextView ivShare;
		TextView ivDel;
		TextView tvUpdateCount;
	}

}
