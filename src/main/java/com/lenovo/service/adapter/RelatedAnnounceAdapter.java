package com.lenovo.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.model.ModelAnnounceList;

/**
 * Lists the announcements related to the one shown, by title only.
 */
public class RelatedAnnounceAdapter extends BaseAdapter {
    private ModelAnnounceList result;
    private Context context;

    public RelatedAnnounceAdapter(ModelAnnounceList result, Context context) {
        this.result = result;
        this.context = context;
    }

    @Override
    public int getCount() {
        return result == null ? 0 : result.getCurrentSize();
    }

    @Override
    public Object getItem(int position) {
        return result.getAnnounceList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_related_announce, null);
        TextView title_text = (TextView) v.findViewById(R.id.announce_title);
        title_text.setText(result.getAnnounceList().get(position).getTitle());
        return v;
    }

}
