/*
 * Lists the radio programme schedule held by PlayerManager and scrolls the list to the programme
 * that is currently playing. Both header icons simply close the screen.
 */
package com.dallazo.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.adapter.RadioPlaybillListAdapter;
import com.dallazo.model.ModelRadiolPlayBill;
import com.dallazo.player.PlayerManager;

import java.util.List;

public class ActivityRadioPlayBill extends ActivityFrame2{
	public static final String PLAY_BILLS = "playbills"; 
	/**
	 * Declared here, so it hides any inherited title view; initViews binds it to this layout's
	 * tvTitle.
	 */
	private TextView tvTitle;
	private ImageView ivMenu;
	private ImageView ivBack;
	private ListView mListView;
	private RadioPlaybillListAdapter mAdapter;
	private List<ModelRadiolPlayBill> mItems;
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_radio_play_bill);
	}

	@Override
	protected void initValues() {
		// The adapter is built over the same list that initOver walks, so loop positions match
		// list rows.
		mItems = PlayerManager.getInstance().getPlayBills();
		mAdapter = new RadioPlaybillListAdapter(mItems, mActivityFrame);
	}

	@Override
	protected void initViews() {
		mListView = (ListView) findViewById(R.id.listView);
		ivMenu = (ImageView) findViewById(R.id.ivMenu);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("电台节目列表");
	}

	@Override
	protected void setListeners() {
		ivBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void setAdapters() {
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver() {
		// index counts list positions. The first bill equal to the playing one is selected. If
		// nothing is playing or no bill matches, no selection is set.
		int index = 0;
		for(ModelRadiolPlayBill bill : mItems){
			if (PlayerManager.getInstance().getPlayingBill() != null 
					&& PlayerManager.getInstance().getPlayingBill().equals(bill)) {
				mListView.setSelection(index);
				break;
			}
			index++;
		}
	}

}
