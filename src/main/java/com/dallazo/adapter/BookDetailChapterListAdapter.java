package com.dallazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;

import java.util.List;

/**
 * Shows chapters as square grid cells, each one fifth of the parent's width. A null entry in the
 * list acts as a footer cell. It shows a progress bar while isLoading is true, and otherwise a
 * load-more text. getView overrides the base inflation so it can set each cell's size before
 * binding.
 */
public class BookDetailChapterListAdapter extends BaseListAdapter<ModelChapter> {
  
    /**
     * Read only when a null footer entry is bound. setLoading changes the field alone, so the
     * footer reflects the new value the next time getView binds it.
     */
    private boolean isLoading;
	private ModelBook book;
    public BookDetailChapterListAdapter(List<ModelChapter> items, Context context, ModelBook book) {  
        super(items, context);
        this.book = book;
    }
	@Override
	protected ViewHolder getViewHolder() {
		return  new MyViewHolder();
	}
	@Override
	protected int getLayResId() {
		return R.layout.book_detail_chapter_item;
	}
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        if (convertView == null) {  
            // The holder is created before initViews, because initViews writes into the shared
            // holder field. The tag lets a recycled view restore that holder later.
            holder = getViewHolder(); 
    		convertView = LayoutInflater.from(this.mContext).inflate(getLayResId(), null);
            initViews(convertView);
    		convertView.setTag(holder);
        } else {  
            holder = (ViewHolder)convertView.getTag();  
        }
        
		// Integer division: a 503 px parent gives 503 / 5 - 1 = 99, so each cell is 99 x 99. Five
		// such cells take 495 px and fit in one row.
		int width = parent.getWidth() / 5 - 1;
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, width);
		convertView.setLayoutParams(param);
        setValuesForViews(convertView, position);
        return convertView;  
    } 
	@Override
	protected void initViews(View convertView) {  
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.chapterName = (TextView) convertView.findViewById(R.id.tvChapterNameId);
		viewHolder.tvLoadMore = (TextView) convertView.findViewById(R.id.tvLoadMore);
		viewHolder.pbLoadingBookList = (ProgressBar) convertView.findViewById(R.id.pbLoadingBookList);
	}
	@Override
	protected void setValuesForViews(View convertView, int position) {  
		MyViewHolder viewHolder = (MyViewHolder) holder;
		ModelChapter chapter = mItems.get(position);
		// The null entry is the footer. Its chapter name is hidden and only one of tvLoadMore or
		// the progress bar is shown.
		if(chapter == null) {
			if(isLoading) {
				viewHolder.tvLoadMore.setVisibility(View.GONE);
				viewHolder.pbLoadingBookList.setVisibility(View.VISIBLE);
			}else {
				viewHolder.tvLoadMore.setVisibility(View.VISIBLE);
				viewHolder.pbLoadingBookList.setVisibility(View.GONE);
			}
			viewHolder.chapterName.setVisibility(View.GONE);
		}else {
			// Both footer views are hidden again because this view may have been recycled from the
			// footer cell.
			viewHolder.tvLoadMore.setVisibility(View.GONE);
			viewHolder.pbLoadingBookList.setVisibility(View.GONE);
			viewHolder.chapterName.setVisibility(View.VISIBLE);
			viewHolder.chapterName.setText(chapter.getTitle());
			
		}
	}  
     
    class MyViewHolder  extends ViewHolder{
    	public TextView chapterName; // 章节名称
    	public TextView tvLoadMore;
    	public ProgressBar pbLoadingBookList;
    }

	public boolean isLoading() {
		return isLoading;
	}
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
}
