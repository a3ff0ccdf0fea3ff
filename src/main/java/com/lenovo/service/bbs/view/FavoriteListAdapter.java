/*
 * Binds favorite-list rows from the shared data model into views that show each item's title. The
 * constructor hands the model to the base adapter, which reads rows from it by position through
 * getItem. getView reuses a recycled row's holder, so a scroll only sets the title text.
 */
package com.lenovo.service.bbs.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.model.DataModelBase;

import org.json.JSONException;

public class FavoriteListAdapter  extends ListAdapterBase {
	
    /**
     * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
     * lookup.
     */
    private static class ViewHolder {
        public TextView subject;
        public TextView date;
    }
    
    @Override
    public String getIDFieldName() {
        return null;
    }
	
	public FavoriteListAdapter (DataModelBase pDataModelBase) {
		
		setDataModel(pDataModelBase);
	}
	

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView ==null) {
			ViewHolder holder = new ViewHolder();
			convertView =  getInflater().inflate(R.layout.m_favoritelist_itema, null);
			holder.subject =  (TextView) convertView.findViewById(R.m_favoriteid.title);
			
			
			
			convertView.setTag(holder);
		}
		


        ViewHolder holder = (ViewHolder) convertView.getTag();
        
		// getItem returns the model's element at this position, and the model's list holds
		// ExtJSONObject rows, so the cast holds.
		ExtJSONObject oItem = (ExtJSONObject) getItem(position);
		
			try {
				String title;
				title = oItem.getString("title");
				Log.i("TAG", title);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
        // optString yields an empty string instead of throwing when title is absent, so such a row
        // shows blank text. The getString call above throws in that case, and the catch only
        // prints the stack trace.
        holder.subject.setText(oItem.optString("title"));

		
		return convertView;
	}


}
