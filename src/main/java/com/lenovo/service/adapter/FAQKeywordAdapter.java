/*
 * Shows a list of keyword strings as numbered rows. Each row is freshly inflated, and its number
 * and text are taken straight from the list position.
 */
package com.lenovo.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.service.R;

import java.util.List;

public class FAQKeywordAdapter extends BaseAdapter {

	private Context context;
	private List<String> keywords;

	public FAQKeywordAdapter(List<String> keywords, Context context) {
		super();
		this.keywords = keywords;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives an empty view; the list is read live, so changes to it appear after
		// the adapter is notified.
		return (keywords == null) ? 0 : keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String keyword = keywords.get(position);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_keyword, null);

		TextView Keyword_number = (TextView) view
				.findViewById(R.id.keyword_number);
		// The number is position plus one followed by ". ", so position 2 shows "3. ".
		Keyword_number.setText(String.valueOf(position + 1) + ". ");

		TextView keyword_text = (TextView) view.findViewById(R.id.keyword_text);
		keyword_text.setText(keyword);

		return view;
	}
}
