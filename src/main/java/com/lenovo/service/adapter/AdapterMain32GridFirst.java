/*
 * Backs the first main-page grid: each ModelMain32Grid entry becomes a cell showing its name and
 * image, and a tap starts the screen tied to that entry's drawable resource id. Creating rows,
 * recycling them through the ViewHolder tag and choosing the background by version follow the same
 * steps as AdapterMain32Grid. Every action except the hardware-test cell goes ahead only when
 * Util.showDialogForTowButton returns true. The repair-progress cell opens a web page inside
 * ActivityWebViewShare.
 */
package com.lenovo.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.service.ActivityHardware32;
import com.lenovo.service.ActivityMailIn32;
import com.lenovo.service.ActivityPolicy32;
import com.lenovo.service.ActivityStationLBS32;
import com.lenovo.service.ActivityWebViewShare;
import com.lenovo.service.R;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelMain32Grid;

import java.util.List;

/**
 * 主页面grid-first适配器
 */
public class AdapterMain32GridFirst extends BaseAdapter {

    private List<ModelMain32Grid> list;
    private Context context;

    public AdapterMain32GridFirst(List<ModelMain32Grid> list, Context context) {
        super();
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list reads as zero cells, so getView is never asked for a position.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ModelMain32Grid model = list.get(position);
        Log.i("AdapterPushList3-postion", position + "");
        ViewHolder holder = null;
        // New rows are inflated and their child views cached in a ViewHolder tag, and recycled
        // rows reuse that tag without further lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main32grid, null);
            holder.name = (TextView) convertView.findViewById(R.id.text);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.item_main32_grid_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(model.getName());
        // The drawable id is both the cell image and the switch key in the click handler, so two
        // entries with the same image would trigger the same action.
        holder.image.setBackgroundResource(model.getResid());
        // Under 21, the API level where ripple drawables begin, the no-ripple selector is used;
        // otherwise the ripple selector is used.
        if (Util.GET_ANDROID_VERSION_VALUE() < 21) {
            holder.ll.setBackgroundResource(R.drawable.selector_grid_main32_noripple4);
        } else {
            holder.ll.setBackgroundResource(R.drawable.selector_grid_main32_ripple);
        }

        // The listener is replaced on every bind, so a recycled row acts for its current position.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is looked up again at click time. An id with no matching case leaves
                // the tap without effect.
                ModelMain32Grid model2 = list.get(position);
                switch (model2.getResid()) {
                    case R.drawable.drawable_station:
                        if (Util.showDialogForTowButton(context, context.getString(R.string.dialog_no_network_title), context.getString(R.string.dialog_no_network_content), context.getString(R.string.dialog_no_network_agree), context.getString(R.string.dialog_no_network_quit))) {
                            // Station, mail-in, policy and repair progress send their tracking
                            // event only after the gate passes. Warranty tracks before its gate,
                            // and the hardware test has no gate at all.
                            Util.SendTrack(context, "enter_stationlbs", Util.GET_PHONE_MODEL());
                            context.startActivity(new Intent(context, ActivityStationLBS32.class));
                        }
                        break;
                    case R.drawable.drawable_test:
                        Util.SendTrack(context, "enter_fragment_hardtest", Util.GET_PHONE_MODEL());
                        context.startActivity(new Intent(context, ActivityHardware32.class));
                        break;
                    case R.drawable.drawable_warranty:
                        Util.SendTrack(context, "enter_warranty", Util.GET_PHONE_MODEL());
                        if (Util.showDialogForTowButton(context, context.getString(R.string.dialog_no_network_title), context.getString(R.string.dialog_no_network_content), context.getString(R.string.dialog_no_network_agree), context.getString(R.string.dialog_no_network_quit))) {
                            // The warranty screen's intent comes ready-built from
                            // Util.getWarratyIntent rather than being assembled here.
                            context.startActivity(Util.getWarratyIntent(context));
                        }
                        break;
                    case R.drawable.drawable_mailrepair:
                        if (Util.showDialogForTowButton(context, context.getString(R.string.dialog_no_network_title), context.getString(R.string.dialog_no_network_content), context.getString(R.string.dialog_no_network_agree), context.getString(R.string.dialog_no_network_quit))) {
                            Util.SendTrack(context, "enter_fragment_mailin", Util.GET_PHONE_MODEL());
                            context.startActivity(new Intent(context, ActivityMailIn32.class));
                        }
                        break;
                    case R.drawable.drawable_policy:
                        if (Util.showDialogForTowButton(context, context.getString(R.string.dialog_no_network_title), context.getString(R.string.dialog_no_network_content), context.getString(R.string.dialog_no_network_agree), context.getString(R.string.dialog_no_network_quit))) {
                            Util.SendTrack(context, "policy", Util.GET_PHONE_MODEL());
                            context.startActivity(new Intent(context, ActivityPolicy32.class));
                        }
                        break;
                    case R.drawable.drawable_repairprogress:
                        if (Util.showDialogForTowButton(context, context.getString(R.string.dialog_no_network_title), context.getString(R.string.dialog_no_network_content), context.getString(R.string.dialog_no_network_agree), context.getString(R.string.dialog_no_network_quit))) {
                            Util.SendTrack(context, "enter_repair_progress", Util.GET_PHONE_MODEL());
                            Intent itentRepairQuery = new Intent();
                            // The progress page opens in ActivityWebViewShare, with its address and
                            // screen title passed as the url and title extras.
                            itentRepairQuery.putExtra("url", "http://m.repair.example/RepairSearchForApp.aspx");
                            itentRepairQuery.putExtra("title", "维修进度查询");
                            // Setting the class makes the intent explicit, so ActivityWebViewShare
                            // receives it together with the extras already added.
                            itentRepairQuery.setClass(context, ActivityWebViewShare.class);
                            context.startActivity(itentRepairQuery);
                        }
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Caches one row's label, image and clickable container.
     */
    private class ViewHolder {
        private TextView name;
        private ImageView image;
        private LinearLayout ll;
    }
}
