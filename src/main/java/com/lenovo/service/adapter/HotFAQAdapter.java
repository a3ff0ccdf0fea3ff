/*
 * Shows the titles of FAQ results as numbered rows, reusing the keyword row layout. The count
 * comes from the result's current size on every call, and each row is inflated fresh with its
 * number and title.
 */
package com.lenovo.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.model.ModelFAQ;
import com.lenovo.service.model.ModelFAQSearchResult;

public class HotFAQAdapter extends BaseAdapter {

	private Context context;
	private ModelFAQSearchResult result;

	public HotFAQAdapter(ModelFAQSearchResult result, Context context) {
		super();
		this.result = result;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null result shows no rows; a nonzero size needs a non-null FAQ list with at least that
		// many entries.
		return (result == null) ? 0 : result.getCurrentSize();
	}

	@Override
	public Object getItem(int position) {
		return result.getFaqList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ModelFAQ faq = result.getFaqList().get(position);

		LayoutInflater inflater = LayoutInflater.from(context);
		// The keyword layout is used, so its number and text fields hold the FAQ number and title.
		View view = inflater.inflate(R.layout.item_keyword, null);

		TextView Keyword_number = (TextView) view
				.findViewById(R.id.keyword_number);
		// Position 0 shows "1. " before the title.
		Keyword_number.setText(String.valueOf(position + 1) + ". ");

		TextView keyword_text = (TextView) view.findViewById(R.id.keyword_text);
		keyword_text.setText(faq.getTitle());

		return view;
	}
}
