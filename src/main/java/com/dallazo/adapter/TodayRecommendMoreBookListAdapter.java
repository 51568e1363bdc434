/*
 * Shows a plain list of recommended books with cover, name and author, and marks the book the
 * player is on. The play tag appears only while PlayerManager is in any state other than IDLE and
 * its current book has the same id as the row's book, so a book that is loaded but idle is not
 * marked. Rows are matched by id and not by instance, so the tag follows the book even when the
 * list holds a different ModelBook object. The tag is only updated when a row is bound.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.fragment.FragmentBase;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelFrontPage;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.MethodsUtil;

import java.util.List;

/**
 * 今日推荐_更多书籍列表
 */
public class TodayRecommendMoreBookListAdapter extends BaseListAdapter<ModelFrontPage> {
    FragmentBase mFragment;
    
    public TodayRecommendMoreBookListAdapter(List<ModelFrontPage> items, Context context,FragmentBase fragment) {
        super(items, context);
        
        mFragment = fragment;
    }
    
    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }
    
    @Override
    protected int getLayResId() {
        return R.layout.book_item;
    }
    
    @Override
    protected void initViews(View convertView) {
        // The IDs looked up here must exist in the book_item layout; setValuesForViews relies on
        // playTag, bookCover, bookName and bookAuthor being filled.
        MyViewHolder viewHolder = (MyViewHolder) holder;
        
        viewHolder.playTag = (ImageView) convertView.findViewById(R.id.ivPlayTag);
        viewHolder.bookCover = (ImageView) convertView.findViewById(R.id.ivBookCover);
        viewHolder.bookName = (TextView) convertView.findViewById(R.id.tvBookName);
        viewHolder.bookAuthor = (TextView) convertView.findViewById(R.id.tvBookAuthor);
        viewHolder.nextIcon = (ImageView) convertView.findViewById(R.id.ivNextTag);
       
    }
    
    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        ModelBook book = mItems.get(position).getBook();
        // The null check on the player's book must come before getId is called on it; when both
        // ids are 42 and the state is not IDLE, the tag shows.
        if (PlayerManager.getInstance().getState() != PlayerManager.PlayState.IDLE && PlayerManager.getInstance().getBook() != null
        					&&PlayerManager.getInstance().getBook().getId() == book.getId()) {
            viewHolder.playTag.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the tag's space, so reused rows keep the same layout whether or not
            // they are marked.
            viewHolder.playTag.setVisibility(View.INVISIBLE);
        }
        // Name and author are set on every bind, so a reused row never keeps the previous book's
        // text.
        viewHolder.bookName.setText(book.getName());
        viewHolder.bookAuthor.setText(book.getAuthor());
        
        // Covers load through the same helper as the other book lists.
        MethodsUtil.setBookCoverView(book,viewHolder.bookCover);
        
    }
    
    // ================================================================================
    // Private classes
    // ================================================================================
    
    /**
     * 
     * 书籍的ViewHolder
     */
    class MyViewHolder extends ViewHolder {
        public ImageView bookCover;
        public ImageView playTag;
        public ImageView nextIcon;
        public TextView bookName;
        public TextView bookAuthor;
        
    }
    
}
