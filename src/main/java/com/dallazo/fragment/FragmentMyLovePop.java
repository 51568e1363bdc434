/*
 * Shows a ranking list with the current user's own entry in a header row. Both the user's entry
 * and the list come from the fragment arguments "me" and "popData". When the list argument is
 * absent, GetMyLoveDataTask fetches JSON whose "me" and "top" keys are parsed with Gson, filling
 * myData and persons. A progress bar serves as the list's empty view until the request finishes,
 * and then tvEmpty takes its place.
 */
package com.dallazo.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallazo.R;
import com.dallazo.activity.ActivitySubscriber;
import com.dallazo.adapter.MyLovePopListAdapter;
import com.dallazo.asynctask.GetMyLoveDataTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.model.ModelMyLovePopPerson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爱听富豪榜
 * 
 */
public class FragmentMyLovePop extends FragmentBase {
	
	private ListView listView;
	ImageView ivMyFlag;
	TextView tvMyIndex;
	TextView tvMyName;
	TextView tvMyScore;
	TextView tvMyLevel;
	TextView tvEmpty;
	ProgressBar pbLoading;
	
	private List<ModelMyLovePopPerson> persons;
	private ModelMyLovePopPerson myData;
	
	private MyLovePopListAdapter mAdapter;
	
	ImageView ivHowTo;


	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_main_my_love_pop;
	}

	@Override
	protected void initValues() {
		// The code assumes arguments were set. A missing "me" leaves myData null, which the header
		// shows as the not-logged-in state.
		myData = (ModelMyLovePopPerson) getArguments().getSerializable("me");
		persons = new ArrayList<ModelMyLovePopPerson>();
		List<ModelMyLovePopPerson> temp = (List<ModelMyLovePopPerson>) getArguments().getSerializable("popData");
		// A supplied list is copied into persons and nothing is fetched; only when it is absent
		// does the network request start.
		if(temp!=null){
			persons.addAll(temp);
		}else{
			getMyLoveData();
		}
		mAdapter = new MyLovePopListAdapter(persons, mActivity);
	}

	@Override
	protected void initViews() {
		listView = (ListView) mLayout.findViewById(R.id.listView);
		View header = LayoutInflater.from(mActivity).inflate(R.layout.view_my_love_pop_header, null);
		listView.addHeaderView(header);
		
		ivMyFlag = (ImageView) mLayout.findViewById(R.id.ivFlag);
		ivHowTo = (ImageView) mLayout.findViewById(R.id.ivHowTo);
		tvMyIndex = (TextView) mLayout.findViewById(R.id.tvIndex);
		tvMyName = (TextView) mLayout.findViewById(R.id.tvName);
		tvMyLevel = (TextView) mLayout.findViewById(R.id.tvLevel);
		tvMyScore = (TextView) mLayout.findViewById(R.id.tvScore);
		
		tvEmpty = (TextView) mLayout.findViewById(R.id.tvEmpty);
		pbLoading = (ProgressBar) mLayout.findViewById(R.id.pbLoading);
		
		// While persons is empty, the spinner shows in place of the list. If popData was supplied,
		// the list already has rows and the spinner never appears.
		listView.setEmptyView(pbLoading);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("爱听富豪榜");
		tvMyName.setText("我");
		
		if(myData!=null){
			tvMyLevel.setText("等级:" + myData.getLevel());
			tvMyScore.setText("金币:"+ myData.getIntegration());
			tvMyIndex.setText(myData.getMySeq());
		}else{
			tvMyLevel.setText("未登录");
		}
	}

	
	@Override
	protected void setListeners() {
		// Only a logged-out header makes the level text a shortcut to the login activity.
		if(myData==null){
			tvMyLevel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mActivity, ActivitySubscriber.class));
				}
			});
		}
		ivHowTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(mReplaceLayoutId, new FragmentMyLovePopHowTo());
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mAdapter);
	}
	
	@Override
	protected void initOver() {

	}
	
	private void getMyLoveData(){
		GetMyLoveDataTask getMyLoveTask = new GetMyLoveDataTask(mActivity, false);
		getMyLoveTask.setRequestResponse(new OnRequestResponse<String>() {
			@Override
			public void responseSuccess(String t) {
				// "me" and "top" are parsed in separate try blocks, because getString throws
				// JSONException when a key is missing; this way one missing key does not stop the
				// other from loading. setValuesForViews runs again to redraw the header with the
				// parsed user.
				try {
					JSONObject json = new JSONObject(t);
					String me = json.getString("me");
					Gson gson = new Gson();
					myData = gson.fromJson(me, ModelMyLovePopPerson.class);
					setValuesForViews();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					JSONObject json = new JSONObject(t);
					Gson gson = new Gson();
					String top = json.getString("top");
					// The TypeToken keeps the generic element type, so Gson builds
					// ModelMyLovePopPerson objects rather than plain maps.
					Type listType = new TypeToken<List<ModelMyLovePopPerson>>() {}.getType();
					List<ModelMyLovePopPerson> temp = (List<ModelMyLovePopPerson>) gson.fromJson(top,listType);
					if(temp != null){
						// The parsed rows are appended to the same list the adapter holds, and the
						// adapter is then told to refresh.
						persons.addAll(temp);
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Success and failure both end the same way: the spinner is hidden and tvEmpty
				// becomes the empty view, so an empty or failed load shows the empty text instead
				// of spinning forever.
				pbLoading.setVisibility(View.GONE);
				listView.setEmptyView(tvEmpty);
			}
			@Override
			public void responseFailure(Exception e) {
				pbLoading.setVisibility(View.GONE);
				listView.setEmptyView(tvEmpty);
			}
		});
		// From API 11 on, plain execute runs tasks one at a time, so executeOnExecutor with
		// THREAD_POOL_EXECUTOR keeps this request from queuing behind other tasks. Both paths pass
		// the same arguments, 50 and 1.
		if (Build.VERSION.SDK_INT > 10) {
			getMyLoveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 50, 1);
		} else {
			getMyLoveTask.execute(50, 1);
		}
	}
	
}
