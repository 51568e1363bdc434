/*
 * Shows books as square grid cells with a cover and a name, sized to one fifth of the parent's
 * width in getView. A null entry in the list is a footer cell. It shows a progress bar while
 * isLoading is true and a load-more text otherwise. Covers are set through
 * MethodsUtil.setBookCoverView.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.model.ModelBook;
import com.dallazo.util.MethodsUtil;

import java.util.List;

public class BookListAdapter extends BaseListAdapter<ModelBook> {
  
	private static int iconWidth;
	private static int iconHeight;
    /**
     * Used only for the null footer entry. setLoading takes effect when that cell is next bound.
     */
    private boolean isLoading;
    public BookListAdapter(List<ModelBook> items, Context context) {  
        super(items, context);
        
    }
	@Override
	protected ViewHolder getViewHolder() {
		return  new MyViewHolder();
	}
	@Override
	protected int getLayResId() {
		return R.layout.book_item;
	}
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        if (convertView == null) {  
            // The holder must exist before initViews fills it. It is stored as the tag so that
            // recycled views get it back.
            holder = getViewHolder(); 
    		convertView = LayoutInflater.from(this.mContext).inflate(getLayResId(), null);
            initViews(convertView);
    		convertView.setTag(holder);
        } else {  
            holder = (ViewHolder)convertView.getTag();  
        }
        
		// Height equals width, so a 500 px parent gives 500 / 5 - 1 = 99 and a 99 x 99 cell. This
		// is set on every bind, recycled views included.
		int width = parent.getWidth() / 5 - 1;
		int height = width;
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, height);
		convertView.setLayoutParams(param);
        setValuesForViews(convertView, position);
        return convertView;  
    } 
	@Override
	protected void initViews(View convertView) {  
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.bookCover = (ImageView) convertView.findViewById(R.id.ivBookCover);
		viewHolder.bookName = (TextView) convertView.findViewById(R.id.tvBookName);
		viewHolder.tvLoadMore = (TextView) convertView.findViewById(R.id.tvLoadMore);
		viewHolder.pbLoadingBookList = (ProgressBar) convertView.findViewById(R.id.pbLoadingBookList);
		viewHolder.llBookName = convertView.findViewById(R.id.llBookName);
	}
	@Override
	protected void setValuesForViews(View convertView, int position) {  
		MyViewHolder viewHolder = (MyViewHolder) holder;
		ModelBook book = mItems.get(position);
		// A null book marks the footer. Both the cover and the name row are hidden, leaving only
		// the loading state visible.
		if(book == null) {
			if(isLoading) {
				viewHolder.tvLoadMore.setVisibility(View.GONE);
				viewHolder.pbLoadingBookList.setVisibility(View.VISIBLE);
			}else {
				viewHolder.tvLoadMore.setVisibility(View.VISIBLE);
				viewHolder.pbLoadingBookList.setVisibility(View.GONE);
			}
			viewHolder.llBookName.setVisibility(View.GONE);
			viewHolder.bookCover.setVisibility(View.GONE);
		}else {
			// Every visibility is set on both branches, because a recycled view may come from the
			// footer or from a book cell.
			viewHolder.tvLoadMore.setVisibility(View.GONE);
			viewHolder.pbLoadingBookList.setVisibility(View.GONE);
			viewHolder.llBookName.setVisibility(View.VISIBLE);
			viewHolder.bookCover.setVisibility(View.VISIBLE);
			viewHolder.bookName.setText(book.getName());
			// The cover is applied by MethodsUtil.setBookCoverView from the book model after the
			// name is set.
			MethodsUtil.setBookCoverView(book, viewHolder.bookCover);
		}
	}  
     
    class MyViewHolder  extends ViewHolder{
    	public ImageView bookCover;
    	public TextView bookName;
    	public TextView tvLoadMore;
    	public View llBookName;
    	public ProgressBar pbLoadingBookList;
    }
	public boolean isLoading() {
		return isLoading;
	}
	/**
	 * Only stores the flag; the footer shows the new state when it is next bound.
	 */
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
    
}
