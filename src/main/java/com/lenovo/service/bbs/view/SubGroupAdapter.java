/*
 * Adapter over a JSON array of objects. The count is the array length, each item is the object at
 * its position, and each ID is the position itself. getView inflates a row only when no recycled
 * view is given, and caches its text views in a holder stored as the view tag. Each row shows the
 * object's "name" field.
 */
package com.lenovo.service.bbs.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;

import org.json.JSONException;

public class SubGroupAdapter extends ListAdapterBase {

	private ExtJSONArray mExtJSONArray;
	private ViewHodler viewHodler;
	
	public SubGroupAdapter(ExtJSONArray pExtJSONArray){
		this.mExtJSONArray = pExtJSONArray;
	}


	@Override
	public Object getItem(int p_Position) {
		// On JSONException the stack trace is printed and null is returned.
		ExtJSONObject oExtJSONObject = null;
		try {
			oExtJSONObject = mExtJSONArray.getExtJSONObject(p_Position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return oExtJSONObject;
	}

	@Override
	public long getItemId(int p_Position) {
		return p_Position;
	}
	
	@Override
	public int getCount() {
		return mExtJSONArray.length();
	}
	
	@Override
	public String getIDFieldName() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is made only for a newly inflated row. A recycled convertView brings its holder
		// back through the tag.
		if(convertView == null){
			convertView = this.getInflater().inflate(R.layout.m_subgrouplist_item, null);
			viewHodler = new ViewHodler() ;
			viewHodler.t_Subject = (TextView)convertView.findViewById(R.m_subgrouplistid.subject);
			viewHodler.t_Dateline = (TextView)convertView.findViewById(R.m_subgrouplistid.threads);
			convertView.setTag(viewHodler);
		}
		ViewHodler hodler = (ViewHodler)convertView.getTag();
		// If the JSON lookup fails, the row keeps whatever text it already had.
		try {
			String oSubject = this.mExtJSONArray.getExtJSONObject(position).getString("name");
			String oThreads = this.mExtJSONArray.getExtJSONObject(position).getString("name");
			hodler.t_Subject.setText(oSubject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	private class ViewHodler{
		public TextView t_Subject;
		public TextView t_Author;
		public TextView t_Dateline;
	}

}
