/*
 * Shows FAQ search results as numbered rows, each holding a title and its content. The count is
 * read from the result on every call, and each row is freshly inflated from the FAQ list by
 * position.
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

public class FAQDetailAdapter extends BaseAdapter {

	private Context context;
	private ModelFAQSearchResult result;

	public FAQDetailAdapter(ModelFAQSearchResult result, Context context) {
		super();
		this.result = result;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null result gives an empty list; otherwise getCurrentSize must not exceed the FAQ
		// list's size, since getView indexes that list directly.
		return (result == null) ? 0 : result.getCurrentSize();
	}

	@Override
	public Object getItem(int position) {
		return result.getFaqList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ModelFAQ faq = result.getFaqList().get(position);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_faq, null);

		TextView title_text = (TextView) view.findViewById(R.id.faq_title);
		TextView content_text = (TextView) view.findViewById(R.id.faq_content);

		// Numbering starts at 1, so position 0 with title "Reset" shows "1.Reset".
		title_text.setText(Integer.toString(position + 1) + "." + faq.getTitle());
		content_text.setText(faq.getContent());
		
		return view;
	}
}
