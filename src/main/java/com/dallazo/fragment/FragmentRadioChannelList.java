/*
 * Lists the radio channels of one region, passed in under the "region" argument, loading them
 * twenty at a time into a ListView that has a load-more footer. requestRadioChannelList runs a
 * GetRadioByPagesTask for page pageIndex1. Its success callback appends the results, advances the
 * page, and either re-arms the footer button or removes the footer when a short page signals the
 * end. Tapping a row hands that channel to PlayerManager as a radio stream and opens the player
 * screen.
 */
package com.dallazo.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dallazo.R;
import com.dallazo.adapter.RadioChannelListAdapter;
import com.dallazo.asynctask.GetRadioByPagesTask;
import com.dallazo.asynctask.HttpRequestBaseTask;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelRadioRegions;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentRadioChannelList extends FragmentBase {
	private ListView lvRadioChannel;
	private Boolean[] positionValue = new Boolean[3];
	private List<ModelBook> radioChannelList;
	private ModelRadioRegions region;
	private ProgressBar pbLoadingRadioChannel;
	private GetRadioByPagesTask mGetRadioByPageTask;
	private RadioChannelListAdapter mRadioChannelListAdapter;
	private RelativeLayout rlFooterView1;
	private Button btnLoadingMore1;
	private ProgressBar pbLoadingMoreBook1;
	/**
	 * Next page to request, starting at 1. It is advanced only after a successful response.
	 */
	private int pageIndex1 = 1;

	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_radio_channel_list;
	}

	@Override
	protected void initValues() {
		// Requires the caller to have stored a ModelRadioRegions under "region". Without any
		// arguments, getArguments() returns null here.
		region = (ModelRadioRegions) getArguments().getSerializable("region");
		positionValue[0] = false;
		positionValue[1] = false;
		positionValue[2] = false;
		radioChannelList = new ArrayList<ModelBook>();
	}

	@Override
	protected void initViews() {
		lvRadioChannel = (ListView) mLayout.findViewById(R.id.lvRadioType);
		pbLoadingRadioChannel = (ProgressBar) mLayout.findViewById(R.id.pbLoadingRadioType);
		rlFooterView1 = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.list_more_button, null);
		lvRadioChannel.addFooterView(rlFooterView1);
		btnLoadingMore1 = (Button) rlFooterView1.findViewById(R.id.btnLoadingMoreId);
		pbLoadingMoreBook1 = (ProgressBar) rlFooterView1.findViewById(R.id.pbLoadingMoreBookId);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(region.getName());
		btnBack.setVisibility(View.VISIBLE);
		btnPlayer.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) lvRadioChannel.getLayoutParams();
		lvRadioChannel.setLayoutParams(par);
	}

	@Override
	protected void setListeners() {
		lvRadioChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any exception from the list lookup or from starting playback is swallowed,
				// leaving the user on this list.
				try {
					PlayerManager.getInstance().startPlay(radioChannelList.get(position), PlayerManager.PlayType.RADIO, -1);
					MethodsUtil.gotoPlayer(mActivity);
				} catch (Exception e) {
				}
			}
		});
		btnLoadingMore1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the button and shows the spinner while the next page loads. The success
				// callback swaps them back.
				btnLoadingMore1.setVisibility(View.INVISIBLE);
				pbLoadingMoreBook1.setVisibility(View.VISIBLE);
				requestRadioChannelList();
			}
		});
	}

	@Override
	protected void setAdapters() {
		mRadioChannelListAdapter = new RadioChannelListAdapter(FragmentRadioChannelList.this, lvRadioChannel, radioChannelList);
		lvRadioChannel.setAdapter(mRadioChannelListAdapter);
	}

	@Override
	protected void initOver() {
		requestRadioChannelList();
	}

	private void requestRadioChannelList() {
		// Cancels any earlier page request before starting a new one for the current pageIndex1.
		if (mGetRadioByPageTask != null) {
			mGetRadioByPageTask.cancel(true);
		}
		mGetRadioByPageTask = new GetRadioByPagesTask();
		mGetRadioByPageTask.setListener(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
			@Override
			public void responseSuccess(List<ModelBook> t) {
				for (ModelBook book : t) {
					book.setBookType(2);
				}
				// A page shorter than the requested 20 is taken as the last one. For example, 7
				// results remove the footer for good, while exactly 20 show the button again for
				// page pageIndex1 + 1.
				if (t.size() < 20) {
					lvRadioChannel.removeFooterView(rlFooterView1);
				} else {
					btnLoadingMore1.setVisibility(View.VISIBLE);
					pbLoadingMoreBook1.setVisibility(View.INVISIBLE);
				}
				radioChannelList.addAll(t);
				mRadioChannelListAdapter.notifyDataSetChanged();
				pbLoadingRadioChannel.setVisibility(View.GONE);
				pageIndex1++;
			}

			@Override
			public void responseFailure(Exception arg0) {
				pbLoadingRadioChannel.setVisibility(View.GONE);
				// On failure the footer is removed as well, so no further pages can be requested
				// from this fragment instance.
				lvRadioChannel.removeFooterView(rlFooterView1);
			}
		});

		mGetRadioByPageTask.executeOnExecutor(region.getId(), pageIndex1, 20);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows each time the fragment resumes, for example after coming back from the
		// player screen.
		mRadioChannelListAdapter.notifyDataSetChanged();
	}
}
