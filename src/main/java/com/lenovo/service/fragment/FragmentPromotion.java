package com.lenovo.service.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lenovo.service.ActivityFavorPromotion;
import com.lenovo.service.ActivityStationSearch;
import com.lenovo.service.BaseFragment;
import com.lenovo.service.R;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.LocationUtil;
import com.lenovo.service.model.ModelLocation;

/**
 * Promotion tab: shows the city and queries its coupon stations, which enables the obtain button.
 * Without a known city the picker is opened first; the host activity hands its result back as
 * request 100. Obtaining the card opens the coupon tab.
 */
public class FragmentPromotion extends BaseFragment {

	private FragmentActivity activity;
	private TextView promotion_city;
	private Button promotion_obtain_card;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.promotion_tab, container, false);
		promotion_city = (TextView) view.findViewById(R.id.promotion_city);
		promotion_obtain_card = (Button) view.findViewById(R.id.promotion_obtain_card);
		promotion_obtain_card.setEnabled(false);
		promotion_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCity();
			}
		});
		promotion_obtain_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.getSharedPreferences("isObtainPreference", Context.MODE_PRIVATE).edit()
						.putBoolean("isObtain", true).commit();
				RadioButton tab2 = ((ActivityFavorPromotion) activity).getRadioButton2();
				tab2.setEnabled(true);
				tab2.setChecked(true);
			}
		});
		if (ModelLocation.getisSuccess()) {
			queryStation();
		} else {
			selectCity();
		}
		return view;
	}

	private void selectCity() {
		activity.startActivityForResult(new Intent(activity, ActivityStationSearch.class),
				Constants.REQUEST_CODE_GET_PC1);
	}

	private void queryStation() {
		promotion_city.setText(ModelLocation.getCity());
		promotion_obtain_card.setEnabled(false);
		showProgressDialog(null, "正在查询活动网点，请稍候...");
		new LocationUtil(activity, getProgressDialog(), promotion_city, promotion_obtain_card, 1)
				.startQueryStation();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constants.REQUEST_CODE_GET_PC1 && resultCode == Activity.RESULT_OK) {
			queryStation();
		}
	}
}
