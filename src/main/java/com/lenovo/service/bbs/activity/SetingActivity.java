/*
 * Settings screen with two one-row lists, one for the skin and one for posts per page. onCreate
 * copies the current values from AppRuntime into fields, builds both rows and applies the stored
 * window brightness. Tapping a row opens a single-choice dialog. Each tap in it stores the index
 * through AppRuntime.setPOSITION, and the OK button reads that index back, saves the chosen value
 * to AppRuntime and rebuilds the row. Both dialogs read and write the same stored position, so
 * each one opens preselected at whatever index was last picked in either of them.
 */
package com.lenovo.service.bbs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;

import java.util.ArrayList;
import java.util.HashMap;

public class SetingActivity extends ActivityBase {
	/**
	 * Current values shown in the rows; after a dialog's OK they hold the chosen entry of
	 * R.array.light or R.array.setpost.
	 */
	private String mLight;
	private String mTextSize;
	private String mPostSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_seting_list);

		initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);
		// 获取数值
		mLight = AppRuntime.getmLight();
		mTextSize = AppRuntime.getM_textSize();
		mPostSize = AppRuntime.getM_pageNumber();
		// The fields must be filled first, because both row builders read them.
		setPost();
		setBase();
		SetBright(AppRuntime.getlight());

	}

	@Override
	protected void initTitleBar(int p_TitleBarID, int p_Mode) {
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		setTitleBarText("基本设置");
	}

 
	public void setBase() {

		// 需要数据展示的通用适配器，可绑定适配器
		// 第一个参数表示上下文
		// 第二个参数表示数据
		// 第三个参数表示布局
		// 第四个参数表示数据键名
		// 第五个参数表示控件id
		ListView layoutLv = (ListView) findViewById(R.setid.baselv);// 显示的列表
		// The list holds a single row, so any click on it opens the skin dialog.
		layoutLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView arg0, View arg1, int arg2,
					long arg3) {
				setLightDialog();
			}

		});
		ArrayList<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("textSize", "皮肤");
		map.put("setText", mLight);

		users.add(map);

		SimpleAdapter adapter = new SimpleAdapter(this, users,
				R.layout.setinglist_item, new String[] { "textSize", "setText" }, new int[] {
						R.setlayoutid.testsize, R.setlayoutid.setsize });

		layoutLv.setAdapter(adapter);// 给listview管理器设置适配器数据
	}

	public void setLightDialog() {

		ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
		// The initially checked item comes from the shared stored position, which the post dialog
		// also writes.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
				"请选择皮肤").setIcon(
				android.R.drawable.ic_dialog_info).setSingleChoiceItems(
				R.array.light, AppRuntime.getPOSITION(), choiceListener);
		DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The button's which argument is not the picked item, so the index saved by
				// ChoiceOnClickListener is used instead. If nothing was tapped, the previously
				// stored index is applied again.
				int choiceWhich = AppRuntime.getPOSITION();
				mLight = getResources().getStringArray(R.array.light)[choiceWhich];
				AppRuntime.setmLight(mLight);
				
				// Only the entry "亮" gives brightness 0.5; every other entry gives 0.2.
				if (mLight.equals("亮")) {
					
					AppRuntime.setlight((float)0.5);
				} else {
					AppRuntime
							.setlight((float)0.2);

				}
				SetBright(AppRuntime.getlight());
				// Rebuilding the adapter is what refreshes the row text with the new skin name.
				setBase();
				Log.i("TAG", "text =" + mTextSize);
			
			}
		};
		builder.setPositiveButton("确定", btnListener);
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 设置每页帖子数
	 */
	public void setPost() {
		ListView postLv = (ListView) findViewById(R.setid.postlv);// 显示的列表
		postLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView arg0, View arg1, int arg2,
					long arg3) {
				setPostDialog();
			}

		});
		ArrayList<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("textSize", "帖数每页");
		// For example, the value cell reads "20贴每页" when mPostSize is "20".
		map.put("setText", mPostSize + "贴每页");

		users.add(map);

		SimpleAdapter adapter = new SimpleAdapter(this, users,
				R.layout.setinglist_item, new String[] { "textSize", "setText" }, new int[] {
						R.setlayoutid.testsize, R.setlayoutid.setsize });

		postLv.setAdapter(adapter);// 给listview管理器设置适配器数据
	}

	public void setPostDialog() {

		ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
				"请选择列表显示条数").setIcon(
				android.R.drawable.ic_dialog_info).setSingleChoiceItems(
				R.array.setpost, AppRuntime.getPOSITION(), choiceListener);
		DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int choiceWhich = AppRuntime.getPOSITION();
				// The entry is kept as text for display and also parsed as the numeric page size,
				// so R.array.setpost entries must be plain integers for Integer.parseInt to accept
				// them.
				mPostSize = getResources().getStringArray(R.array.setpost)[choiceWhich];
				AppRuntime.setM_pageNumber(mPostSize);
				AppRuntime.setPageNumber(Integer.parseInt(mPostSize));
				setPost();
			}
		};
		builder.setPositiveButton("确定", btnListener);

		builder.show();
	}

	// 修改亮度
	@Override
	public void SetBright(float b) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();// 获取当前窗口属性
		// screenBrightness applies to this window only, on a 0 to 1 scale, so 0.5 is half
		// brightness.
		lp.screenBrightness = b ;// 设置程序亮度
		getWindow().setAttributes(lp);// 窗口应用属性
	}

	private class ChoiceOnClickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialogInterface, int which) {
			// Records the tapped index without closing the dialog; the OK handler then applies it.
			AppRuntime.setPOSITION(which);
		}

	}
}
