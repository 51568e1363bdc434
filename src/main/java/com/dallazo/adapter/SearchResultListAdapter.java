/*
 * Lists search results as ModelBook rows, each with a title, a favourite count and a play count.
 * The title is the chapter title, the plain name, or the name with a red chapter count, depending
 * on the isChapter and isRadio flags. When the owning fragment is a FragmentSearchResult, the
 * favourite count also works as a like toggle routed through that fragment. Tapping the play count
 * starts playback through PlayerManager and then opens the player.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.fragment.FragmentBase;
import com.dallazo.fragment.FragmentSearchResult;
import com.dallazo.model.ModelBook;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.MethodsUtil;

import java.util.List;

public class SearchResultListAdapter extends BaseListAdapter<ModelBook>{
	private FragmentBase fragment;
	/**
	 * Checked before isRadio, so isChapter wins when both are true.
	 */
	private boolean isChapter;
	private boolean isRadio;
	/**
	 * Leaves isRadio at its default false. The Boolean arguments are unboxed into the fields, so
	 * passing null throws.
	 */
	public SearchResultListAdapter(List<ModelBook> items, Context context , FragmentBase fragment, Boolean isChapter) {
		super(items, context);
		this.fragment = fragment;
		this.isChapter = isChapter;
	}
	public SearchResultListAdapter(List<ModelBook> items, Context context , FragmentBase fragment,Boolean isChapter,Boolean isRadio){
	    super(items,context);
	    this.fragment=fragment;
	    this.isChapter=isChapter;
	    this.isRadio=isRadio;
	}
	

	protected BaseListAdapter.ViewHolder getViewHolder() {
		
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		
		return R.layout.item_find_book_list;
	}
	
	class MyViewHolder extends ViewHolder{
		TextView tvName;
		TextView tvPlayCount;
		TextView tvLoveCount;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
		viewHolder.tvPlayCount = (TextView) convertView.findViewById(R.id.tvPlayCount);
		viewHolder.tvLoveCount = (TextView) convertView.findViewById(R.id.tvLoveCount);
	}

	@Override
	protected void setValuesForViews(View convertView, final int position) {
		final MyViewHolder viewHolder = (MyViewHolder) holder;
		if(isChapter){
			viewHolder.tvName.setText(mItems.get(position).getChapterTitle());
		}else if(isRadio){
		    viewHolder.tvName.setText(mItems.get(position).getName());
		} else {
			// The HTML turns the chapter count red inside the brackets. For example, a book with
			// 12 chapters reads as its name followed by (共12章), with 12 in red.
			viewHolder.tvName.setText(Html.fromHtml(mItems.get(position).getName() + "(共<font color=\"#ff0000\">"+mItems.get(position).getChapterCount()+"</font>章)"));
		}
		final ModelBook book = mItems.get(position);
		// Only a FragmentSearchResult knows the like state. With any other fragment the heart icon
		// is left as the layout or a recycled row last set it.
		if(fragment instanceof FragmentSearchResult){
    		if(((FragmentSearchResult) fragment).isLike(book)){
    			Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_xh_red);
    			viewHolder.tvLoveCount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    		}else{
    			Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_xih);
    			viewHolder.tvLoveCount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    		}
    	}
		// Counts of 10000 or more are shown in units of 万 with one decimal, so 12345 becomes 1.2万.
		// String.format uses the default locale.
		if(book.getFavoriteCount() < 10000){
			viewHolder.tvLoveCount.setText(book.getFavoriteCount()+"");
		}else{
			viewHolder.tvLoveCount.setText(String.format("%.1f万", book.getFavoriteCount()/10000.0));
		}
		if(book.getPlayCount() < 10000){
			viewHolder.tvPlayCount.setText(book.getPlayCount()+"");
		}else{
			viewHolder.tvPlayCount.setText(String.format("%.1f万", book.getPlayCount()/10000.0));
		}
		// The listener is set on every bind and replaces the one left by a recycled row, so a
		// click acts on this row's book.
		viewHolder.tvLoveCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click reads the current like state, flips it through the fragment, then
				// swaps the icon to match.
				if(fragment instanceof FragmentSearchResult){
		    		if(((FragmentSearchResult) fragment).isLike(book)){
		    			((FragmentSearchResult) fragment).undoLike(book);
		    			Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_xih);
		    			viewHolder.tvLoveCount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		    		}else{
		    			((FragmentSearchResult) fragment).likeBook(book);
		    			Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_xh_red);
		    			viewHolder.tvLoveCount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		    		}
		    		
		    	}
				
			}
		});
		
		viewHolder.tvPlayCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 plays as a book and type 2 as a radio, both from the default chapter. Any
				// other type starts nothing but still opens the player.
				if(book.getBookType() == 1){
					PlayerManager.getInstance().startPlay(book, PlayerManager.PlayType.BOOK, book.getDefaultChapterNum());
				}else if(book.getBookType() == 2){
					PlayerManager.getInstance().startPlay(book, PlayerManager.PlayType.RADIO, book.getDefaultChapterNum());
				}
				MethodsUtil.gotoPlayer(mContext);
			}
		});
	}

}
