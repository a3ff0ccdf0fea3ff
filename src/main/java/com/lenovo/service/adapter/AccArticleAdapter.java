/*
 * Binds a ModelAccArticleList to list rows, each showing a numbered article title.
 */
package com.lenovo.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.model.ModelAccArticle;
import com.lenovo.service.model.ModelAccArticleList;

//创建好数据Model类后，通过BaseAdapter进行数据与显示的绑定
public class AccArticleAdapter extends BaseAdapter {
	private ModelAccArticleList result;
	// Taken when the list is handed over or changed, so a thread that loads more into it
	// changes no row count before the list view is told
	private int count;
	private Context context;
	public AccArticleAdapter(ModelAccArticleList result, Context context){
		this.result = result;
		this.context = context;
		count = ((result == null) ? 0 : result.getCurrentSize());
	}
	
	// 要显示的数据项总数
	public int getCount() {
		// Returns the snapshot size, not the live list size; rows added later appear only after
		// notifyDataSetChanged.
		return count;
	}

	@Override
	public void notifyDataSetChanged() {
		// The size is refreshed before super notifies, so the list view reads the new row count
		// when it redraws.
		count = ((result == null) ? 0 : result.getCurrentSize());
		super.notifyDataSetChanged();
	}
	
	public Object getItem(int position) {
		return result.getArticleList().get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ModelAccArticle article = result.getArticleList().get(position);
		// A new row is inflated on every call and convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.item_acc_article, null);
		TextView seq_text = (TextView) view.findViewById(R.id.acc_article_seq);
		TextView title_text = (TextView) view
				.findViewById(R.id.acc_article_title);

		// Numbering is 1-based: position 0 shows "1. ".
		seq_text.setText((position + 1) + ". ");
		title_text.setText(article.getTitle());
		return view;
	}
}
