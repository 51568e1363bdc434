/*
 * Binds download tasks to list rows. Each row shows the book and chapter name, progress in
 * megabytes, a state label, a start/pause/retry button and a collapsible share-and-delete bar.
 * Rows are built through the base adapter's hooks: getViewHolder and getLayResId supply the holder
 * and layout, initViews looks up the views once, and setValuesForViews fills them for each
 * position. Button taps call DownloadManager directly and update the row's views at once. The
 * single field mOpenFile is shared by all rows and marks the one row whose action bar is open.
 */
package com.dallazo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.download.DownloadFile;
import com.dallazo.download.DownloadManager;
import com.dallazo.util.BusinessUtil;

import java.text.DecimalFormat;
import java.util.List;

public class DownloadingListAdapter extends BaseListAdapter<DownloadFile> {
	/**
	 * The item whose action bar is shown, or null when none is. It is compared with ==, so only
	 * that exact object counts as open.
	 */
	private DownloadFile mOpenFile;

	public DownloadingListAdapter(List<DownloadFile> items, Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.downloading_list_item;
	}

	@Override
	protected void initViews(View convertView) {
		// Relies on the inherited holder being the MyViewHolder that getViewHolder creates. The
		// views are stored there so binding does not search the view tree again.
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.chapterName = (TextView) convertView
				.findViewById(R.id.tvChapterNameId);
		viewHolder.downloadProgress = (ProgressBar) convertView
				.findViewById(R.id.pbProgress);
		viewHolder.progressText = (TextView) convertView.findViewById(R.id.tvProgress);
		viewHolder.waitText = (TextView) convertView.findViewById(R.id.tvWait);
		viewHolder.ivExpand = (ImageView) convertView.findViewById(R.id.ivExpand);
		viewHolder.llOp = convertView.findViewById(R.id.llOp);
		viewHolder.ivDownload = (TextView) convertView.findViewById(R.id.ivDownload);
		viewHolder.ivShare = (TextView) convertView.findViewById(R.id.ivShare);
		viewHolder.ivDel = (TextView) convertView.findViewById(R.id.ivDel);
	}

	@Override
	protected void setValuesForViews(View convertView, final int position) {
		final MyViewHolder viewHolder = (MyViewHolder) holder;
		final DownloadFile file = mItems.get(position);
		viewHolder.chapterName.setText(file.getBook().getName()+"-"+file.getChapter().getTitle());
		// Byte counts are shown as megabytes with at most one decimal. For example, 1572864 of
		// 3145728 bytes reads "1.5MB/3MB", because the # pattern drops a zero fraction.
		DecimalFormat df=new DecimalFormat("#.#");
		double size1 = file.getDownloadedSize() / 1024.0 / 1024.0;
		double size2 = file.getFileSize() / 1024.0 / 1024.0;
		viewHolder.progressText.setText(df.format(size1) + "MB/" + df.format(size2) + "MB");
		viewHolder.ivExpand.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tapping the open row closes it, and tapping any other row makes it the only open
				// one. notifyDataSetChanged rebinds every row, so the previously open bar
				// collapses too.
				if(mOpenFile==mItems.get(position)){
					mOpenFile=null;
				}else{
					mOpenFile=mItems.get(position);
				}
				notifyDataSetChanged();
			}
		});
		
		
		viewHolder.ivDownload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 下载状态: 0 等待, 1 下载中, 2 已暂停, 4 失败, 5 准备中
				if(file.getDownloadState() == DownloadFile.DOWN_STATE_DOWNLOADING || file.getDownloadState() == DownloadFile.DOWN_STATE_PREPARE){
					// A running or preparing task is stopped, and the row switches to the paused
					// look right away instead of waiting for a rebind.
					DownloadManager.getInstance().stopDownload(file);
					viewHolder.downloadProgress.setVisibility(View.GONE);
					viewHolder.waitText.setVisibility(View.VISIBLE);
					viewHolder.waitText.setText("已暂停");
					viewHolder.ivDownload.setText("继续下载");
				}else if (file.getDownloadState() == DownloadFile.DOWN_STATE_FAILED) {
					// A failed task shows the retrying label before startDownload is called again.
					viewHolder.downloadProgress.setVisibility(View.GONE);
					viewHolder.waitText.setVisibility(View.VISIBLE);
					viewHolder.waitText.setText("正在重试");
					DownloadManager.getInstance().startDownload(file);
					viewHolder.ivDownload.setText("暂停");
				}else {
					// A task in any other state, such as waiting or paused, is started, and only
					// the button label changes here.
					DownloadManager.getInstance().startDownload(file);
					viewHolder.ivDownload.setText("暂停");
				}
			}
		});
		
		viewHolder.ivShare.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Shares the chapter together with its book. mContext must be an Activity for the
				// cast to succeed.
				BusinessUtil.shareBook((Activity)mContext, mItems.get(position).getBook(), mItems.get(position).getChapter());
			}
		});
		
		viewHolder.ivDel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Deletion is left to DownloadManager, and this adapter does not remove the item
				// from mItems itself.
				DownloadManager.getInstance().deleteDownloadFile(file);
			}
		});
		
		// The state decides whether the progress bar or the label is shown and what the button
		// offers. Each branch sets both visibilities because rows are recycled.
		if (file.getDownloadState() == DownloadFile.DOWN_STATE_DOWNLOADING) {
			// The maximum is the total size, so the bar fills by bytes: 1572864 of 3145728 is half
			// full.
			viewHolder.downloadProgress.setMax(file.getFileSize());
			viewHolder.downloadProgress.setProgress(file.getDownloadedSize());
			viewHolder.downloadProgress.setVisibility(View.VISIBLE);
			viewHolder.waitText.setVisibility(View.GONE);
			viewHolder.ivDownload.setText("暂停");
		}else if (file.getDownloadState() == DownloadFile.DOWN_STATE_PAUSE) {
			viewHolder.ivDownload.setText("继续下载");
			viewHolder.downloadProgress.setVisibility(View.GONE);
			viewHolder.waitText.setVisibility(View.VISIBLE);
			viewHolder.waitText.setText("已暂停");
		}else if (file.getDownloadState() == DownloadFile.DOWN_STATE_NOT_START) {
			viewHolder.downloadProgress.setVisibility(View.GONE);
			viewHolder.waitText.setVisibility(View.VISIBLE);
			viewHolder.waitText.setText("等待下载");
			viewHolder.ivDownload.setText("开始下载");
		}else if (file.getDownloadState() == DownloadFile.DOWN_STATE_FAILED) {
			viewHolder.downloadProgress.setVisibility(View.GONE);
			viewHolder.waitText.setVisibility(View.VISIBLE);
			viewHolder.ivDownload.setText("重试");
			// Failed rows show the task's failure message after the label.
			viewHolder.waitText.setText("下载失败:"+file.getFailedMessage());
		}else if (file.getDownloadState() == DownloadFile.DOWN_STATE_PREPARE) {
			viewHolder.downloadProgress.setVisibility(View.GONE);
			viewHolder.waitText.setVisibility(View.VISIBLE);
			viewHolder.waitText.setText("正在准备");
			viewHolder.ivDownload.setText("暂停");
		}
		
		// Recomputed on every bind, so the bar follows mOpenFile after notifyDataSetChanged.
		if(mOpenFile==mItems.get(position)){
			viewHolder.llOp.setVisibility(View.VISIBLE);
		}else{
			viewHolder.llOp.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the row's views, found once in initViews and reused on every later bind of that row.
	 */
	public class MyViewHolder extends ViewHolder {
		public TextView chapterName, progressText, waitText;
		public ProgressBar downloadProgress;
		public ImageView ivExpand;
		
		TextView ivDownload;
		TextView ivDel;
		TextView ivShare;
		View llOp;
	}

}
