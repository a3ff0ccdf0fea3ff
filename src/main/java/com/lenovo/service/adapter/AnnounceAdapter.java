/*
 * Lists announcements with an optional sequence number, and marks each entry whose id is above the
 * last one read. Each getView call inflates a fresh row instead of reusing convertView. The row
 * count is refreshed only in notifyDataSetChanged.
 */
package com.lenovo.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.model.ModelAnnounce;
import com.lenovo.service.model.ModelAnnounceList;

public class AnnounceAdapter extends BaseAdapter {
    private ModelAnnounceList result;
    // Taken when the list is handed over or changed, so a thread that loads more into it
    // changes no row count before the list view is told
    private int count;
    private Context context;
    private boolean isShowNum;
    /**
     * Highest announcement id already seen; entries with a larger id show the new marker.
     */
    private int readID;

    public AnnounceAdapter(ModelAnnounceList result, Context context, boolean isShowNum, int readID) {
        this.result = result;
        this.context = context;
        this.isShowNum = isShowNum;
        this.readID = readID;
        count = result == null ? 0 : result.getCurrentSize();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        count = result == null ? 0 : result.getCurrentSize();
        super.notifyDataSetChanged();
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
        ModelAnnounce ma = result.getAnnounceList().get(position);
        View v = LayoutInflater.from(context).inflate(R.layout.item_announce, null);
        TextView seq_text = (TextView) v.findViewById(R.id.announce_seq);
        TextView title_text = (TextView) v.findViewById(R.id.announce_title);
        ImageView iv_new = (ImageView) v.findViewById(R.id.announce_new);
        
        // Example: with readID 10, an announcement with id 10 hides the marker and one with id 12
        // shows it. INVISIBLE keeps the marker's space in the layout.
        if(ma.getId() <= readID){
            iv_new.setVisibility(View.INVISIBLE);
        }else {
            iv_new.setVisibility(View.VISIBLE);
        }
        
        // Numbers are 1-based, so position 0 reads "1. ". When isShowNum is false, the number view
        // is set GONE and takes no space.
        seq_text.setText(position + 1 + ". ");
        title_text.setText(ma.getTitle());
        if (!isShowNum) {
            seq_text.setVisibility(View.GONE);
        }
        return v;
    }

}
