/*
 * Supplies list rows for installed apps, each with name, icon and, in uninstall mode, an uninstall
 * button. A button click checks that the package still exists, then starts the system delete
 * screen for a result. Before that it records the row position on the adapter and the package name
 * on the host activity, so both can be read once the result comes back. refreshList removes
 * entries by package name.
 */
package com.lenovo.service.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.ActivitySoftware;
import com.lenovo.service.R;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelAppInfo;

import java.util.Iterator;
import java.util.List;

public class AppAdapter extends BaseAdapter{
	
	/**
	 * Request code passed to startActivityForResult for the delete screen.
	 */
	public static final int GET_UNINSTALL_RESULT=0;
	private ActivitySoftware activity;
	private List<ModelAppInfo> appList;
	private boolean isUninstall;
	private int uninstallAppPosition;

	/**
	 * Time of the last accepted uninstall click, shared by every row; 0 means none yet.
	 */
	private long lastClickTime;
	
	public AppAdapter(List<ModelAppInfo> appList,boolean isUninstall,ActivitySoftware activity) {
		this.appList =appList;
		this.activity =activity;
		this.isUninstall=isUninstall;
	}
	
	public int getUninstallAppPosition() {
		return uninstallAppPosition;
	}

	@Override
	public int getCount() {
		return null==appList ? 0 :appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void refreshList(String packageName)
	{
		// Removes every entry whose package name equals packageName, using the iterator so removal
		// during the walk is allowed.
		Iterator<ModelAppInfo> iterator = appList.iterator();
		while(iterator.hasNext())
		{
			ModelAppInfo app = iterator.next();
			if(app.getPackageName().equals(packageName))
				iterator.remove();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ModelAppInfo app =appList.get(position);
		if(convertView ==null){
			convertView =LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.item_app_new, parent,false);
		}
		TextView name_text =(TextView)convertView.findViewById(R.id.app_name);
		ImageView app_icon=(ImageView)convertView.findViewById(R.id.app_icon);
		ImageButton btn_app_uninstall =(ImageButton)convertView.findViewById(R.id.btn_app_uninstall);

		
		name_text.setText(app.getAppName());
		name_text.setTextColor(activity.getResources().getColor(R.color.black));
		app_icon.setImageDrawable(app.getAppInfo().loadIcon(activity.getPackageManager()));		
		// The listener is set on every call because a recycled convertView still holds the
		// previous row's listener, which captured another app and position.
		btn_app_uninstall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Util.isAppExisting(activity, app.getPackageName()))
				{
					Toast.makeText(activity,"应用已卸载！",Toast.LENGTH_SHORT).show(); 
				}
				else
				{
			        // Accepts a click only more than 500 ms after the last accepted one: after an
			        // accept at 1000 ms, a click at 1300 is ignored and one at 1600 goes through.
			        if(lastClickTime== 0 || (System.currentTimeMillis() - lastClickTime) > 500)
			        {
						try{
							lastClickTime=System.currentTimeMillis();
							// Position and package name are stored before launching so they are
							// available when the delete screen returns its result.
							uninstallAppPosition=position;
							Uri packageURI = Uri.parse("package:"+app.getPackageName());
							activity. uninstallPackageName=app.getPackageName();
							Intent uninstallIntent=new Intent(Intent.ACTION_DELETE, packageURI);
							activity.startActivityForResult(uninstallIntent,GET_UNINSTALL_RESULT);		
						}catch(Exception e)
						{
							// Reached when the delete intent cannot be started, for example when
							// no activity handles it.
							Toast.makeText(activity, "卸载失败，请通过系统设置中的应用尝试卸载", Toast.LENGTH_SHORT).show(); 

						}
			        } 
				}
			}
			
		});
		
		// The button shows only in uninstall mode, and never for the package whose name equals
		// this code's own Java package.
		if(isUninstall&&(!app.getPackageName().equals("com.lenovo.service")))
			btn_app_uninstall.setVisibility(View.VISIBLE);
		else
			btn_app_uninstall.setVisibility(View.GONE);
		
		return convertView;
	}

}
