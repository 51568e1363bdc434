/*
 * Lists ModelTextBook items through BaseListAdapter's hooks, showing each book's cover, name and
 * author. It uses a holder with the same views as the radio channel rows plus tvAddInfo.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.model.ModelTextBook;
import com.dallazo.util.MethodsUtil;

import java.util.List;

public class TextBookListAdapter extends BaseListAdapter<ModelTextBook> {
	
	public TextBookListAdapter(List<ModelTextBook> items, Context context) {
		super(items, context);
		
	}

	@Override
	protected BaseListAdapter<ModelTextBook>.ViewHolder getViewHolder() {
		
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		
		return R.layout.text_book_item;
	}
	

	class MyViewHolder extends ViewHolder{
		public ImageView playTag;
		public ImageView bookCover;
		public TextView bookName;
		public TextView bookAuthor;
		public ImageView nextIcon;
		public TextView tvAddInfo;
	}

	@Override
	protected void initViews(View convertView) {
		// The cast holds only when the inherited holder came from getViewHolder.
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.playTag = (ImageView)convertView.findViewById(R.id.ivPlayTag);
		viewHolder.bookCover = (ImageView)convertView.findViewById(R.id.ivBookCover);
		viewHolder.bookName = (TextView)convertView.findViewById(R.id.tvBookName);
		viewHolder.bookAuthor = (TextView)convertView.findViewById(R.id.tvBookAuthor);
		viewHolder.nextIcon = (ImageView)convertView.findViewById(R.id.ivNextTag);
		viewHolder.tvAddInfo = (TextView) convertView.findViewById(R.id.tvAddInfo);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		ModelTextBook book = mItems.get(position);
		// The play marker is hidden and tvAddInfo is made visible on every bind, so recycled rows
		// never carry a different state.
		viewHolder.playTag.setVisibility(View.INVISIBLE);
		viewHolder.bookName.setText(book.getName());
		viewHolder.bookAuthor.setText(book.getAuthor());
		viewHolder.tvAddInfo.setVisibility(View.VISIBLE);
		// Cover loading is left to MethodsUtil, the same helper the radio channel list calls for
		// its covers.
		MethodsUtil.setBookCoverView(book, viewHolder.bookCover);
	}


}
