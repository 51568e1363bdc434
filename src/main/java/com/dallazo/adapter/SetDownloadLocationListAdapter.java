/*
 * Lists storage cards to choose a download location. Each row shows the card's name with its free
 * space in gigabytes, a DownloadBook path on that card, and a check box. The check box is ticked
 * only for the card held as the selection. setSelectedSdcard only stores the new choice, so the
 * check boxes follow it after the list is redrawn.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.app.MyApp;
import com.dallazo.fragment.FragmentSetDownloadLocation;
import com.dallazo.model.ModelSdcard;

import java.util.List;

public class SetDownloadLocationListAdapter extends BaseListAdapter<ModelSdcard> {
	private ModelSdcard mSelectedSdcard;
	public SetDownloadLocationListAdapter(List<ModelSdcard> items, Context context, ModelSdcard selectedSdcard) {
		super(items, context);
		mSelectedSdcard = selectedSdcard;
	}

	@Override
	protected BaseListAdapter<ModelSdcard>.ViewHolder getViewHolder() {

		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {

		return R.layout.item_set_download_location_list;
	}
	
	class MyViewHolder extends ViewHolder{
		private CheckBox cbChooseState;
		private TextView tvName;
		private TextView tvPath;
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.cbChooseState = (CheckBox) convertView.findViewById(R.id.cbChooseState);
		viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
		viewHolder.tvPath = (TextView) convertView.findViewById(R.id.tvPath);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		// Dividing bytes by 1024 three times gives gigabytes. For example, 5368709120 bytes shows
		// as "5.00 G可用".
		float availableStorageF=(float) ((FragmentSetDownloadLocation.getAvailableStorage(mItems.get(position).getPath())/1024.0/1024.0/1024.0));
		String availableStorage=String.format("%.2f G可用", availableStorageF);
		viewHolder.tvName.setText(mItems.get(position).getName()+"，"+availableStorage);
		// The path is built as the card path, then the app's package name, then DownloadBook.
		viewHolder.tvPath.setText(mItems.get(position).getPath()+"/"+MyApp.mInstance.getApplicationInfo().packageName+"/DownloadBook/");
		// Selection is by identity, so only the very instance held in the item list is ticked, and
		// an equal copy is not.
		if(getSelectedSdcard() != null && getSelectedSdcard() == mItems.get(position)){
			viewHolder.cbChooseState.setChecked(true);
		}else{
			viewHolder.cbChooseState.setChecked(false);
		}
	}
	public ModelSdcard getSelectedSdcard() {
		return mSelectedSdcard;
	}
	public void setSelectedSdcard(ModelSdcard selectedSdcard) {
		mSelectedSdcard = selectedSdcard;
	}
	


}
