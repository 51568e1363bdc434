/*
 * Feeds a comment list grouped by ItemEntity type to a PinnedHeaderListView. Type 0 uses the
 * icon_rmpl header and any other type uses icon_zxpl. Each group's first row shows the header
 * image inline. As the scroll listener, onScroll passes the first visible position to the list's
 * configureHeaderView, and the header-state and configure methods answer for a given position.
 * Each row's top button calls back into the ActivityComments that must be the context.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.activity.ActivityComments;
import com.dallazo.control.PinnedHeaderListView;
import com.dallazo.model.ModelComment;

import java.util.List;

public class CommentsPinnedAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {
	
	Context mContext;
	/**
	 * Entries are expected in runs of equal type. needTitle and isMove compare neighbouring types
	 * to find where a group starts and where it ends.
	 */
	List<ActivityComments.ItemEntity> mCommentList;
	
	public CommentsPinnedAdapter(Context context, List<ActivityComments.ItemEntity> commentList) {
		super();
		this.mContext = context;
		this.mCommentList = commentList;
	}

	// 0: 隐藏, 1: 显示, 2: 被下一组推上去
	public int getPinnedHeaderState(int position) {
		// State 2 is returned when the next entry's type differs. With types [0,0,1], position 0
		// gives 1 and position 1 gives 2.
		if (getCount() == 0 || position < 0) {
			return 0;
		}
		if (isMove(position)) {
			return 2;
		}
		return 1;
	}

	/**
	 * Uses the same type-to-icon rule as the inline header in getView, so the pinned header
	 * matches the group's own header.
	 */
	public void configurePinnedHeader(View header, int position, int alpha) {
		ActivityComments.ItemEntity itemEntity  = (ActivityComments.ItemEntity) getItem(position);
		int type = itemEntity.getType();
		ImageView view = (ImageView) header.findViewById(R.id.ivHeader);
		if(type == 0)
			view.setImageResource(R.drawable.icon_rmpl);
		else
			view.setImageResource(R.drawable.icon_zxpl);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView is told about scrolling; any other AbsListView is ignored.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	public int getCount() {
		return mCommentList.size();
	}

	public Object getItem(int position) {
		// Returns null past the end, so isMove treats the last entry as having no next group.
		return mCommentList == null || position >= getCount() ? null : mCommentList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// 设置ListView条目布局
			convertView = inflater.inflate(R.layout.comments_list_item,
					null);

			viewHolder = new ViewHolder();
			viewHolder.header = (ImageView) convertView.findViewById(R.id.ivHeader);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivSubscriberIcon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tvSubscriberName);
			viewHolder.content = (TextView) convertView.findViewById(R.id.tvCommentsInfo);
			
			viewHolder.topCount = (TextView) convertView.findViewById(R.id.tvTopCount);
			viewHolder.topBtn = (Button) convertView.findViewById(R.id.btnTopTheComments);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// type decides the header icon, and comment supplies the text and the id used by the top
		// button.
		int type = mCommentList.get(position).getType();
		final ModelComment comment = mCommentList.get(position).getComment();
		viewHolder.name.setText(comment.getSubscriberName());
		viewHolder.content.setText(comment.getContent());
		viewHolder.topCount.setText(comment.getTopCount() + "");
		
		// The header image shows only on the first row of each run of equal type. The else branch
		// hides it on recycled views.
		if (needTitle(position)) {
			if(type == 0)
				viewHolder.header.setImageResource(R.drawable.icon_rmpl);
			else
				viewHolder.header.setImageResource(R.drawable.icon_zxpl);
			viewHolder.header.setVisibility(View.VISIBLE);
		} else {
			viewHolder.header.setVisibility(View.GONE);
		}
		
		// The cast requires the adapter to be created with an ActivityComments context; any other
		// context throws ClassCastException here.
		final ActivityComments activity = (ActivityComments) mContext;
		// The button is disabled when the comment's id is in topCommentList, and re-enabled
		// otherwise so recycled rows do not keep a stale state.
		if(activity.topCommentList.contains(comment.getId())) {
			viewHolder.topBtn.setEnabled(false);
		}else {
			viewHolder.topBtn.setEnabled(true);
		}
		
		// A new listener is set on every bind and captures this row's comment, so a recycled
		// button acts on the item it now shows.
		viewHolder.topBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.topComment(comment);
			}
		});
		return convertView;
	}

	/**
	 * True only when this entry and the next both exist and their types differ. The last entry and
	 * out-of-range positions give false.
	 */
	private boolean isMove(int position) {
		boolean isMove = false;
		ActivityComments.ItemEntity itemEntity = (ActivityComments.ItemEntity) getItem(position);
		ActivityComments.ItemEntity nextItemEntity = (ActivityComments.ItemEntity) getItem(position + 1);
		int currentType = 0;
		int nextType = 0;
		if (itemEntity != null && nextItemEntity != null) {
			currentType = itemEntity.getType();
			nextType = nextItemEntity.getType();
		} else {
			return false;
		}
		
		if(currentType != nextType) {
			isMove = true;
		}
		
		return isMove;
	}

	/**
	 * Position 0 always gets a header; other rows get one when their type differs from the
	 * previous row's. With types [0,0,1], position 1 gives false and position 2 gives true.
	 */
	private boolean needTitle(int position) {
		boolean isTitleShow = true;
		
		if (position == 0) {
			return true;
		} else if (position < 0) {
			return false;
		}

		ActivityComments.ItemEntity currentItemEntity = (ActivityComments.ItemEntity) getItem(position);
		ActivityComments.ItemEntity previousItemEntity = (ActivityComments.ItemEntity) getItem(position - 1);
		int currentType = 0;
		int previousTwo = 0;
		if (currentItemEntity != null && previousItemEntity != null) {
			currentType = currentItemEntity.getType();
			previousTwo = previousItemEntity.getType();
		} else {
			return false;
		}
		
		if(currentType == previousTwo) {
			isTitleShow = false;
		}
		
		return isTitleShow;
	}

	private class ViewHolder {
		ImageView header;
		ImageView icon;
		TextView name;
		TextView content;
		
		Button topBtn;
		TextView topCount;
	}
}
