/*
 * Binds a list of service stations to list rows, reusing row views through a holder, and wires
 * three row buttons: dial, locate on a map, and share. For each row, getView builds a web map URL
 * before binding. The call and locate listeners capture that position's station, so every call
 * rebinds them on the reused row. Call support and a device check in Util decide which buttons
 * stay visible.
 */
package com.lenovo.service.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelStation;

import java.util.List;

public class StationAdapter extends BaseAdapter {

	private Context context;
	private List<ModelStation> stations;

	
	public StationAdapter(List<ModelStation> stations , Context context){
		this.stations = stations;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows rather than failing.
		return stations == null ? 0 : stations.size();
	}

	@Override
	public Object getItem(int index) {
		return stations.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		ViewHolder viewHolder;
		// The station is final so the click listeners below act on this row's station, not on
		// whatever a recycled view showed before.
		final ModelStation station = stations.get(position);
		// Web map page used as the locate fallback: coordinates go in raw, while title and address
		// are URI-encoded so spaces or punctuation in them cannot break the query string.
		final String url= "http://api.map.baidu.com/marker?location="+station.getBDlatitude()+","+station.getBDlongtitude()+"&title="+Uri.encode(station.getFullName())+"&" +
		"content="+	Uri.encode(station.getAddress())+"&output=html&src=LenovoService";
		final String content = "地址:"+station.getAddress()+" "+"电话:"+ station.getTel()+ " [来自“乐服务”客户端]";
		
		// A row is inflated only when no recycled view is offered; its child views are stored in
		// the tag so later reuse skips the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_station_fragment,null);
			viewHolder  =  new ViewHolder();
			viewHolder.btn_station_call =(ImageView) convertView.findViewById(R.id.btn_station_call);
			viewHolder.btn_station_locate =(ImageView) convertView.findViewById(R.id.btn_station_locate);
			viewHolder.btn_station_share =(ImageView) convertView.findViewById(R.id.btn_station_share);
			viewHolder.station_name = (TextView) convertView.findViewById(R.id.station_name);
			viewHolder.station_info = (TextView) convertView.findViewById(R.id.station_info);
			viewHolder.station_phone = (TextView) convertView.findViewById(R.id.station_phone);
			viewHolder.station_remark = (TextView) convertView.findViewById(R.id.station_remark);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Recommended stations get a coloured prefix rendered from HTML; the plain branch also
		// resets a recycled row that last showed the marked form.
		if(station.isRecommend()){
			viewHolder.station_name.setText(Html.fromHtml("<font color='#ff0000'>【推荐】</font>"+"<font color='#000000'>"+station.getFullName()+"</font>"));
		}else{
			viewHolder.station_name.setText(station.getFullName());
		}
		viewHolder.station_info.setText(station.toString());
		viewHolder.station_phone.setText("联系电话："+station.getTel());
		viewHolder.station_phone.setLongClickable(false);

		// A null or empty remark hides the remark row; both branches set visibility because a
		// recycled row may still carry the previous station's state.
		if(station.getRemark() !=null && !station.getRemark().equals("")){
			viewHolder.station_remark.setVisibility(View.VISIBLE);
			viewHolder.station_remark.setText("温馨提示："+station.getRemark());
		}else{
			viewHolder.station_remark.setVisibility(View.GONE);
		}
		
		viewHolder.btn_station_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		if(Util.isTBModel()){
			viewHolder.btn_station_share.setVisibility(View.GONE);
		}
		
		viewHolder.btn_station_call.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(final View v) {
				// Dial only the first number when several are listed
				String tel = station.getTel();
				// Each separator check cuts at its first occurrence, in this order, leaving only
				// the leading number; e.g. "010-1234, 010-5678" becomes "010-1234" at the comma
				// check. With no separator the whole string is dialled.
				if(tel.contains("、")){
					int i = tel.indexOf("、");
					tel = tel.substring(0,i);
				}
				if(tel.contains("，")){
					int i = tel.indexOf("，");
					tel = tel.substring(0,i);
				}
				if(tel.contains(",")){
					int i = tel.indexOf(",");
					tel = tel.substring(0,i);
				}
				if(tel.contains(";")){
					int i = tel.indexOf(";");
					tel = tel.substring(0,i);
				}
				if(tel.contains("；")){
					int i = tel.indexOf("；");
					tel = tel.substring(0,i);
				}
				if(tel.contains("/")){
					int i = tel.indexOf("/");
					tel = tel.substring(0,i);
				}
				if(tel.contains(" ")){
					int i = tel.indexOf(" ");
					tel= tel.substring(0,i);
				}
				
				// The tap is tracked before dialling, whether or not a dialer is found.
				Util.SendTrack(context, "station_phone", station.getFullName());
				try {
	                Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + tel));
	                context.startActivity(intent);
	            } catch (ActivityNotFoundException e) {
	                Util.showAlertDialog(context, "联系电话", tel);
	            }
				
			}
		
		});
		// On devices that cannot place calls, the call button is hidden and the phone text stays
		// unlinked; otherwise phone numbers in it become tappable links.
		if (!Util.isCallSupported(context)) {
			viewHolder.btn_station_call.setVisibility(View.GONE);
        } else {
        	viewHolder.station_phone.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        }
		
		viewHolder.btn_station_locate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The map opens only if the two-button dialog returns true. The map app intent is
            	// tried first. If it cannot be parsed or started, the prebuilt web URL opens in a
            	// browser, and failing that a no-browser tip is shown.
            	if(Util.showDialogForTowButton(context, context.getString(R.string.dialog_no_network_title), context.getString(R.string.dialog_no_network_content), context.getString(R.string.dialog_no_network_agree), context.getString(R.string.dialog_no_network_quit))){
                    Intent intent = new Intent();
            		try{
            			// Try the Baidu Map app first, fall back to the web page
            			intent = Intent.getIntent("intent://map/marker?location="+station.getBDlatitude()+","+station.getBDlongtitude()+"&title="+Uri.encode(station.getFullName())+"&" +
	            		"content="+	Uri.encode(station.getAddress())+"&src=LenovoService#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            			context.startActivity(intent);
             		 }catch ( Exception e) {
             			try{
                 			Uri uri =Uri.parse(url);
                 			intent = new Intent(Intent.ACTION_VIEW, uri);
                 			context.startActivity(intent);
             			}catch ( Exception e1) {
             				Util.showTipsNoBrowser(context);
             			}
             		 }
                }
            }
        });
		
		return convertView;
	}

	/**
	 * Holds a row's child views so a recycled row can be rebound without finding them again.
	 */
	private class ViewHolder {
		TextView station_name;
		TextView station_info;
		TextView station_phone;
		TextView station_remark;
		ImageView btn_station_call;//拨打电话
		ImageView btn_station_locate;//查看位置
		ImageView btn_station_share;//分享
	}
	
	
}
