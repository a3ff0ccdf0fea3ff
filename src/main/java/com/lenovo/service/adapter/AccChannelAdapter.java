/*
 * Shows one row per channel with its description, phone numbers, a call button and a locate
 * button. Calling opens the dialer with the first number taken from the first phone field, or
 * shows that number in a dialog if no dialer can handle the request. Locating first tries a
 * map-app intent built from the channel's coordinates, name and address, and falls back to a web
 * map page. Locating does nothing when there is no network.
 */
package com.lenovo.service.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelAccChannel;

import java.util.List;

public class AccChannelAdapter extends BaseAdapter {

	private List<ModelAccChannel> channels;
	private Context context;

	public AccChannelAdapter(List<ModelAccChannel> channels, Context context) {
		this.channels = channels;
		this.context = context;
	}

	public int getCount() {
		return ((channels == null) ? 0 : channels.size());
	}

	public Object getItem(int position) {
		return channels.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final ModelAccChannel channel = channels.get(position);
		// A fresh row is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.item_acc_channel, null);
		TextView channel_info = (TextView) view.findViewById(R.id.channel_info);
		channel_info.setText(channel.toString());
		final TextView channle_phone = (TextView) view.findViewById(R.id.channel_phone);
		channle_phone.setText("联系电话：" + channel.getPhone1() + " " + channel.getPhone2() + "\n");
		// Long clicks are turned off on the phone text.
		channle_phone.setLongClickable(false);
		
		ImageButton btn_locate = (ImageButton) view.findViewById(R.id.btn_channel_locate);
		ImageButton btn_call = (ImageButton) view.findViewById(R.id.btn_channel_call);
		
		btn_call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 只取第一个号码
				String tel = channel.getPhone1();
				// The field may hold several numbers. It is cut at the first 、 and then at the
				// first ，. For example, "A，B、C" becomes "A，B" and then "A".
				if (tel.contains("、")) {
					int index = tel.indexOf("、");
					tel = tel.substring(0, index);
				}
				if (tel.contains("，")) {
					int index = tel.indexOf("，");
					tel = tel.substring(0, index);
				}
				// The track event is sent before dialing, so it is recorded even when the dialer
				// cannot be started.
				Util.SendTrack(context, "acc_channel_phone", channel.getName());
				try {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Util.showAlertDialog(context, "联系电话", tel);
				}
			}
		});
		// On devices without calling, the button is hidden and the number is left as plain text
		// instead of a tappable link.
		if(!Util.isCallSupported(context)){
			btn_call.setVisibility(View.GONE);
		} else {
			channle_phone.setAutoLinkMask(Linkify.PHONE_NUMBERS);
		}

		btn_locate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Util.CheckNetwork(context)) {
					try {
						Intent intent;
						// Name and address pass through Uri.encode, so characters such as & or #
						// stay inside their query values. Any exception from parsing or launching
						// leads to the web fallback.
						intent = Intent.getIntent("intent://map/marker?location=" + channel.getBDlatitude() + "," + channel.getBDlongtitude() + "&title=" + Uri.encode(channel.getName()) + "&content=" + Uri.encode(channel.getAddress()) + "&src=YOUR_APP_SRC#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						context.startActivity(intent);
					} catch (Exception e) {
						// 未安装百度地图客户端时改用网页版
						String url = "http://api.map.baidu.com/marker?location=" + channel.getBDlatitude() + "," + channel.getBDlongtitude() + "&title=" + Uri.encode(channel.getName()) + "&content=" + Uri.encode(channel.getAddress()) + "&output=html&src=YOUR_APP_SRC";
						Uri u = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, u);
						context.startActivity(it);
					}
				}
			}
		});
		
		return view;
	}
}
