/*
 * Support page with three preset amounts in a list and a free amount field limited by an
 * InputFilter. initValues builds the presets and the adapter, with the second preset selected at
 * first. A list tap moves the selection in both mSelectedMoney and the adapter. Pressing pay with
 * the amount field empty shows a toast.
 */
package com.dallazo.fragment;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dallazo.R;
import com.dallazo.adapter.Support360MoneyListAdapter;
import com.dallazo.model.ModelSupport360;
import com.dallazo.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentSupport360 extends FragmentBase {

	private EditText etMoney;
	private ListView listView;
	private Button btnPay;
	private EditText etNickName;
	private EditText etQQ;
	private EditText etLeaveMsg;

	private List<ModelSupport360> mMoneys;
	private ModelSupport360 mSelectedMoney;
	private Support360MoneyListAdapter mAdapter;

	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_support_360;
	}

	@Override
	protected void initValues() {
		mMoneys = new ArrayList<ModelSupport360>();
		ModelSupport360 m1 = new ModelSupport360();
		m1.setMoney("1元");
		m1.setPayCode("0001");
		mMoneys.add(m1);
		ModelSupport360 m2 = new ModelSupport360();
		m2.setMoney("5元");
		m2.setPayCode("0002");
		mMoneys.add(m2);
		ModelSupport360 m3 = new ModelSupport360();
		m3.setMoney("10元");
		m3.setPayCode("0003");
		mMoneys.add(m3);
		// Index 1, the middle preset, starts selected and is handed to the adapter.
		mSelectedMoney = mMoneys.get(1);
		mAdapter = new Support360MoneyListAdapter(mMoneys, mActivity, mSelectedMoney);
	}

	@Override
	protected void initViews() {
		listView = (ListView) mLayout.findViewById(R.id.listView);
		btnPay = (Button) mLayout.findViewById(R.id.btnPay);
		etLeaveMsg = (EditText) mLayout.findViewById(R.id.etLeaveMsg);
		etNickName = (EditText) mLayout.findViewById(R.id.etNickName);
		etQQ = (EditText) mLayout.findViewById(R.id.etQQ);
		etMoney = (EditText) mLayout.findViewById(R.id.etMoney);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("赞助爱听360");
		btnBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The fragment keeps the selection and passes it to the adapter, then the list
				// redraws to mark the tapped row.
				mSelectedMoney = mMoneys.get(position);
				mAdapter.setSelectedSdcard(mMoneys.get(position));
				mAdapter.notifyDataSetChanged();
			}
		});

		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etMoney.getText().toString().length() == 0) {
					MethodsUtil.showToast("请输入赞助金额，谢谢");
				}
			}
		});

		// 限制金额最多7位，且不能以0开头
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Each edit is judged against the text already in the field (dest). Once it holds
				// 7 characters, any insertion becomes "" and is dropped. While the field is empty,
				// a lone "0" is refused, so typing 0 then 5 leaves 5. Otherwise the typed text
				// passes unchanged.
				if (dest.length() >= 7) {
					return "";
				}
				if (dest.length() > 0) {
					return source;
				} else if (dest.length() == 0) {
					if (source.equals("0")) {
						return "";
					} else {
						return source;
					}
				}
				return "";
			}
		};
		etMoney.setFilters(new InputFilter[] { filter });
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver() {

	}
}
