package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.adapter.AppAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.DatabaseProvider;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.SoftwareInfo;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAppInfo;
import com.lenovo.service.model.ModelCpuInfo;
import com.lenovo.service.model.ModelFirmwareVersion;
import com.lenovo.service.view.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * NewApi lint is suppressed for the whole class, so API-level checks such as
 * ActivityManager.MemoryInfo.totalMem in getRAMInfo are not flagged. The screen shows device, CPU,
 * memory, storage and app counts, then refreshes usage once per SOFTWARE_INFO_UPDATE_DURATION ms
 * while resumed.
 */
@SuppressLint("NewApi")
public class ActivitySoftware extends BaseActivity{

	private static final int SOFTWARE_INFO_UPDATE_DURATION = 1000;
	private String firmwareVersion;
	private ModelFirmwareVersion fv;
	private TextView tv_model;
	public AppAdapter otherAppAdapter;
	public long[] sdSize;
	private TextView tv_android_version;
	private TextView tv_cpu_freq;
	private TextView tv_cpu_rate;
	private ProgressBar pb_cpu;
	private TextView tv_ram_total;
	private TextView tv_ram_avail;
	private ProgressBar pb_ram;
	private TextView tv_rom_total;
	private TextView tv_rom_avail;
	private LinearLayout ll_sd;
	private ProgressBar pb_rom;
	private TextView tv_sd_total;
	private TextView tv_sd_avail;
	private ProgressBar pb_sd;
	private TextView tv_sys_app_number;
	private TextView tv_other_app_number;
	private boolean hasNewFirmwareVersion;
	private List<ModelAppInfo> appList;
	private List<ModelAppInfo> bootAppList;
	private List<ModelAppInfo> sysAppList;
	private List<ModelAppInfo> otherAppList;
	private boolean isClicked;
	private boolean isUpdateSoftwareInfo = false;
	private ModelCpuInfo cpuInfo;
	private HashMap<String, ModelCpuInfo> cpuInfoList;
	private ListView otherAppListView;
	public String uninstallPackageName;
	private UninstallReceiver mUninstallReceiver;
	private ImageButton btnBack;
	private DatabaseProvider dp;
	private long totalRamValue;
	
	private Handler softwareInfoUpdateTimerHandler;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView adds content, or Android throws; it
		// is kept ahead of super.onCreate as well.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.software_test);

		dp=new DatabaseProvider(this);
		
		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_android_version = (TextView) findViewById(R.id.tv_android_version);
		tv_cpu_freq = (TextView) findViewById(R.id.tv_cpu_freq);
		tv_cpu_rate = (TextView) findViewById(R.id.tv_cpu_rate);
		tv_ram_total = (TextView) findViewById(R.id.tv_ram_total);
		tv_ram_avail = (TextView) findViewById(R.id.tv_ram_avail);
		tv_rom_total = (TextView) findViewById(R.id.tv_rom_total);
		tv_rom_avail = (TextView) findViewById(R.id.tv_rom_avail);
		tv_sd_total = (TextView) findViewById(R.id.tv_sd_total);
		tv_sd_avail = (TextView) findViewById(R.id.tv_sd_avail);
		ll_sd = (LinearLayout) findViewById(R.id.ll_sd);
		pb_cpu = (ProgressBar) findViewById(R.id.pb_cpu);
		pb_ram = (ProgressBar) findViewById(R.id.pb_ram);
		pb_rom = (ProgressBar) findViewById(R.id.pb_rom);
		pb_sd = (ProgressBar) findViewById(R.id.pb_sd);
		tv_sys_app_number = (TextView) findViewById(R.id.tv_sys_app_number);
		tv_other_app_number = (TextView) findViewById(R.id.tv_other_app_number);
		tv_sys_app_number.setOnTouchListener(touch_listener);
		tv_other_app_number.setOnTouchListener(touch_listener);
		tv_cpu_freq.setOnTouchListener(touch_listener);
		
		btnBack = (ImageButton) findViewById(R.id.btn_exit_software_test);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setClearParameter(R.id.root_software_test, null, null);
		
		// Keys are matched against the raw Util.GET_PHONE_MODEL() value in
		// LoadingSoftwareInfoTask.onPostExecute, not the prefix-stripped model shown on screen. A
		// match replaces only the max frequency text reported by SoftwareInfo.
		cpuInfoList = new HashMap<String, ModelCpuInfo>();
		cpuInfoList.put("Lenovo A360", new ModelCpuInfo("1.00GHz"));
		cpuInfoList.put("Lenovo A326", new ModelCpuInfo("1.00GHz"));
		cpuInfoList.put("Lenovo A60+", new ModelCpuInfo("1.00GHz"));
		cpuInfoList.put("Lenovo A690", new ModelCpuInfo("1.00GHz"));
		cpuInfoList.put("Lenovo A656", new ModelCpuInfo("1.21GHz"));
		cpuInfoList.put("Lenovo K860", new ModelCpuInfo("1.40GHz"));
		cpuInfoList.put("Lenovo K860i", new ModelCpuInfo("1.60GHz"));
		cpuInfoList.put("Lenovo A376", new ModelCpuInfo("1.00GHz"));
		cpuInfoList.put("Lenovo P780", new ModelCpuInfo("1.21GHz"));
		cpuInfoList.put("Lenovo A516", new ModelCpuInfo("1.30GHz"));
		cpuInfoList.put("IdeaTabA1000-T", new ModelCpuInfo("1.21GHz"));
		cpuInfoList.put("IdeaTabA1010-T", new ModelCpuInfo("1.21GHz"));
		cpuInfoList.put("IdeaTabA1020-T", new ModelCpuInfo("1.21GHz"));
		cpuInfoList.put("LenovoA1000L-F", new ModelCpuInfo("1.21GHz"));
		cpuInfoList.put("Lenovo X2-TO", new ModelCpuInfo("2.0GHz"));
		cpuInfoList.put("Lenovo X2-TR", new ModelCpuInfo("2.0GHz"));
		cpuInfoList.put("Lenovo X2-CU", new ModelCpuInfo("2.0GHz"));
		cpuInfoList.put("Lenovo Z3", new ModelCpuInfo("1.7GHz"));
		cpuInfoList.put("Lenovo Z90", new ModelCpuInfo("1.7GHz"));
		// Starts the first load; its onPostExecute is what starts the refresh timer and the
		// firmware check, so neither runs before this task completes.
		new LoadingSoftwareInfoTask(ActivitySoftware.this).execute();
		
		mUninstallReceiver = new UninstallReceiver();  
		// ACTION_PACKAGE_REMOVED is delivered with a "package:" data URI, so without
		// addDataScheme("package") the filter would match nothing. Registration here must stay
		// paired with unregisterReceiver in onDestroy.
		IntentFilter mUninstallFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);  
		mUninstallFilter.addDataScheme("package");  
		registerReceiver(mUninstallReceiver, mUninstallFilter);  
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Only this flag pauses the periodic refresh; the timer runnable keeps posting while
		// paused, but the control handler starts no task while it is false.
		isUpdateSoftwareInfo = true;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		isUpdateSoftwareInfo = false;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(mUninstallReceiver);
	}
	
	/**
	 * Opens a detail dialog for the touched view. Returning false leaves the event to the view's
	 * own handling. cpuInfo and the app lists are set by LoadingSoftwareInfoTask, so these views
	 * are expected to be touched only after that load.
	 */
	private View.OnTouchListener touch_listener=new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (v.getId()) {
			case R.id.tv_cpu_freq:{
				LinearLayout cpuInfoLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.cpu_info_new, null);
				TextView tv_cpu_processor = (TextView) cpuInfoLayout.findViewById(R.id.tv_cpu_processor);
				TextView tv_cpu_hardware = (TextView) cpuInfoLayout.findViewById(R.id.tv_cpu_hardware);
				TextView tv_cpu_bogomips = (TextView) cpuInfoLayout.findViewById(R.id.tv_cpu_bogomips);
				TextView tv_cpu_core_number = (TextView) cpuInfoLayout.findViewById(R.id.tv_cpu_core_number);
				TextView tv_cpu_max_freq = (TextView) cpuInfoLayout.findViewById(R.id.tv_cpu_max_freq);
				LinearLayout ll_cpu_bogomips = (LinearLayout) cpuInfoLayout.findViewById(R.id.ll_cpu_bogomips);

				
				tv_cpu_processor.setText(cpuInfo.getProcessor());
				tv_cpu_hardware.setText(cpuInfo.getHardware());
				// "".equals(null) is false, so a null BogoMIPS still falls through to the null
				// test and hides the row.
				if(!"".equals(cpuInfo.getBogoMIPS())&&cpuInfo.getBogoMIPS()!=null){
					tv_cpu_bogomips.setText(cpuInfo.getBogoMIPS());
				}else{
					ll_cpu_bogomips.setVisibility(View.GONE);
				}	
				tv_cpu_core_number.setText(cpuInfo.getCoreNumber() + "");
				tv_cpu_max_freq.setText(cpuInfo.getMaxFreq());
				
				Util.getDialogByApiLevel(ActivitySoftware.this)
						.setTitle("CPU信息")
						.setView(cpuInfoLayout)
						.setCancelable(false)
						.setPositiveButton("关闭",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										
									}
								}).show();
				break;
			}
			case R.id.tv_sys_app_number:{
				LinearLayout appLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.app_list, null);
				ListView appListView = (ListView) appLayout.findViewById(R.id.app_list_view);
				AppAdapter sysAppAdapter=new AppAdapter(sysAppList, false, ActivitySoftware.this);
				appListView.setAdapter(sysAppAdapter);
				Util.getDialogByApiLevel(ActivitySoftware.this).setCancelable(false).setTitle(getString(R.string.sys_app_detail_title)).setView(appLayout)
						.setPositiveButton("关闭",
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								}).show();
				break;
			}
			case R.id.tv_other_app_number:
				LinearLayout otherAppLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.app_list, null);
				otherAppListView = (ListView) otherAppLayout.findViewById(R.id.app_list_view);
				otherAppAdapter = new AppAdapter(otherAppList, true, ActivitySoftware.this);
				otherAppListView.setAdapter(otherAppAdapter);
				// Cleared each time the list opens, since isAppExisting looks the package up by
				// this field.
				uninstallPackageName=null;
				Util.getDialogByApiLevel(ActivitySoftware.this).setTitle(getString(R.string.other_app_detail_title)).setView(otherAppLayout)
				.setCancelable(false)
				.setPositiveButton("关闭",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						}).show();
				break;
			default:
				break;
			}
			return false;
		}
		
	};
	
	/**
	 * isClicked lets only one dialog open at a time; both the close button and cancelling reset
	 * it, so each dialog needs both listeners.
	 */
	private View.OnClickListener text_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_cpu_freq:
				if (!isClicked) {
					isClicked = true;
					LinearLayout cpuInfoLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.cpu_info, null);
					TextView tv_cpu_processor = (TextView) cpuInfoLayout.findViewById(R.id.tv_cpu_processor);
					TextView tv_cpu_hardware = (TextView) cpuInfoLayout.findViewById(R.id.tv_cpu_hardware);
					TextView tv_cpu_bogomips = (TextView) cpuInfoLayout.findViewById(R.id.tv_cpu_bogomips);
					TextView tv_cpu_core_number = (TextView) cpuInfoLayout.findViewById(R.id.tv_cpu_core_number);
					TextView tv_cpu_max_freq = (TextView) cpuInfoLayout.findViewById(R.id.tv_cpu_max_freq);

					tv_cpu_processor.setText(cpuInfo.getProcessor());
					tv_cpu_hardware.setText(cpuInfo.getHardware());
					// Unlike the touch handler, a whitespace-only value counts as missing here and
					// is replaced by fixed text instead of hiding the row.
					if(cpuInfo.getBogoMIPS()==null || "".equals(cpuInfo.getBogoMIPS().trim())){
						tv_cpu_bogomips.setText("38.40");
					}else{
						tv_cpu_bogomips.setText(cpuInfo.getBogoMIPS());
					}
					tv_cpu_core_number.setText(cpuInfo.getCoreNumber() + "");
					tv_cpu_max_freq.setText(cpuInfo.getMaxFreq());
					
					Util.getDialogByApiLevel(ActivitySoftware.this)
							.setTitle("CPU信息")
							.setView(cpuInfoLayout)
							.setOnCancelListener(new DialogInterface.OnCancelListener(){
								
								@Override
								public void onCancel(DialogInterface dialog) {
									isClicked = false;
								}
								
							})
							.setPositiveButton("关闭",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											isClicked = false;
										}
									}).show();
				}
				break;
			case R.id.tv_sys_app_number:
                if (!isClicked) {
					isClicked = true;
					LinearLayout appLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.app_list, null);
					ListView appListView = (ListView) appLayout.findViewById(R.id.app_list_view);
					AppAdapter sysAppAdapter=new AppAdapter(sysAppList, false, ActivitySoftware.this);
					appListView.setAdapter(sysAppAdapter);
					Util.getDialogByApiLevel(ActivitySoftware.this).setTitle(getString(R.string.sys_app_detail_title)).setView(appLayout)
							.setOnCancelListener(new DialogInterface.OnCancelListener(){
								
								@Override
								public void onCancel(DialogInterface dialog) {
									isClicked = false;
								}
								
							})
							.setPositiveButton("关闭",
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											isClicked = false;
										}
									}).show();
				}
				break;
			case R.id.tv_other_app_number:
				if (!isClicked) {
					isClicked = true;
					LinearLayout otherAppLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.app_list, null);
					otherAppListView = (ListView) otherAppLayout.findViewById(R.id.app_list_view);
					otherAppAdapter = new AppAdapter(otherAppList, true, ActivitySoftware.this);
					otherAppListView.setAdapter(otherAppAdapter);
					uninstallPackageName=null;
					Util.getDialogByApiLevel(ActivitySoftware.this).setTitle(getString(R.string.other_app_detail_title)).setView(otherAppLayout)
					.setOnCancelListener(new DialogInterface.OnCancelListener(){
						
						@Override
						public void onCancel(DialogInterface dialog) {
							isClicked = false;
						}
						
					}).setPositiveButton("关闭",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									isClicked = false;
								}
							}).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private Runnable updateSoftwareInfoRunnable = new Runnable(){
		// Reposts itself, so it repeats every SOFTWARE_INFO_UPDATE_DURATION ms for as long as the
		// handler's looper runs. The message content is ignored by the receiver.
		public void run(){
			sendMessage(0, "");
			softwareInfoUpdateTimerHandler.postDelayed(updateSoftwareInfoRunnable, SOFTWARE_INFO_UPDATE_DURATION);
		}
	};
	
	/**
	 * Created without a Looper, so it is bound to the thread constructing the activity. That is
	 * the main thread, and AsyncTask.execute is called from there.
	 */
	private Handler softwareInfoUpdateControlHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(isUpdateSoftwareInfo){
				new UpdateSoftwareInfoTask(ActivitySoftware.this).execute();
				super.handleMessage(msg);
			}	
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("software", "uninstall return");
		// AppAdapter.GET_UNINSTALL_RESULT refreshes the user-app list. otherAppListView is non-null only after the
		// user-app dialog has been opened once. Only otherAppList and its count are rebuilt here;
		// sysAppList is left as loaded.
		if (requestCode == AppAdapter.GET_UNINSTALL_RESULT && otherAppListView != null) {
			appList = SoftwareInfo.getAppInfo(ActivitySoftware.this);
			bootAppList = new ArrayList<ModelAppInfo>();
			otherAppList = new ArrayList<ModelAppInfo>();
			int otherAppNumber = 0;
			for (ModelAppInfo app : appList) {
				if (!app.isSys()) {
					otherAppNumber++;
					otherAppList.add(app);
				}
				app.setUploaded(false);
			}
			otherAppAdapter = new AppAdapter(otherAppList, true, ActivitySoftware.this);
			tv_other_app_number.setText(Html.fromHtml("<u>" + otherAppNumber + "</u>"));
			otherAppListView.setAdapter(otherAppAdapter);
		}
	}
	
	/**
	 * GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept, so those still
	 * report true. Returns false only on NameNotFoundException.
	 */
	public boolean isAppExisting() {
		try {
			Log.e("software", "app exist " + uninstallPackageName);
			getPackageManager().getApplicationInfo(uninstallPackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("software", "app not exist " + uninstallPackageName);
			return false;
		}
	}
	
	/**
	 * Returns {total, available} RAM in bytes.
	 */
	private long[] getRAMInfo() {
		long[] result = new long[2];
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);
		result[0] = outInfo.totalMem;
		result[1] = outInfo.availMem;
		return result;
	}

	private void sendMessage(int sign, String msg) {
		Message message = Message.obtain();
		message.what = sign;
		message.obj = msg;
		softwareInfoUpdateControlHandler.sendMessage(message);
	}

	/**
	 * The constructor shows the progress dialog, so it runs on the thread that creates the task.
	 * Cancelling it calls cancel(true) and finishes the activity. A cancelled AsyncTask skips
	 * onPostExecute, so the timer and firmware task then never start.
	 */
	private class LoadingSoftwareInfoTask extends AsyncTask<String, Void, String> {

		private int bootAppNum;
		private String androidVersion;
		private String availRam;
		private String availRom;
		private String totalRam;
		private String availSd;
		private int otherAppNumber;
		private String model;
		private int sysAppNumber;
		private Context context;
		private int ramRate;
		private int romRate;
		private int sdRate;
		private String totalRom;
		private String totalSd;
		private int cpuRate;

		public LoadingSoftwareInfoTask(Context context) {
			this.context = context;
			showProgressDialog(null, getResources().getString(R.string.software_testing_msg));
			getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener(){
				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					ActivitySoftware.this.finish();
				}
			});
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
		}

		@Override
		protected String doInBackground(String... param) {
			
			cpuInfo = SoftwareInfo.getCpuInfo();
			model = Util.GET_PHONE_MODEL();
			// The "LNV-" prefix is removed only for display; the frequency table lookup uses the
			// unmodified model.
			model = model.replace("LNV-", "");
			firmwareVersion = Util.GET_FIRMWARE_VERSION();
			androidVersion = Util.GET_ANDROID_VERSION();
			
			appList = SoftwareInfo.getAppInfo(context);
			bootAppList = new ArrayList<ModelAppInfo>();
			sysAppList = new ArrayList<ModelAppInfo>();
			otherAppList = new ArrayList<ModelAppInfo>();
			bootAppNum = 0;
			sysAppNumber=0;
			otherAppNumber = 0;
			// System apps go to sysAppList, others to otherAppList; bootAppList is a subset of
			// otherAppList only.
			for (ModelAppInfo app : appList) {
				if (!app.isSys()) {
					otherAppNumber++;
					otherAppList.add(app);
					if(app.isBoot()){
						bootAppNum++;
						bootAppList.add(app);
					}
				} else{
					sysAppNumber++;
					sysAppList.add(app);
				}
				app.setUploaded(false);
			}
			
			long availRamValue = SoftwareInfo.getAvailRAM(context);
			// Kept in a field because UpdateSoftwareInfoTask reuses this total and never reads it
			// again.
			totalRamValue = SoftwareInfo
					.getTotalRAM(context);
			long[] romSize = SoftwareInfo.getROMSize();
			sdSize = SoftwareInfo.getSDCardSize();
			
			totalRam = "运行内存总量:"
					+ Formatter.formatFileSize(context, totalRamValue);
			availRam = "可用:" + Formatter.formatFileSize(context, availRamValue);
			// Used-memory percentage with multiplication done in long before dividing, e.g. total
			// 2,000,000,000 and available 500,000,000 give 1,500,000,000 * 100 / 2,000,000,000 =
			// 75.
			ramRate = (int) (((totalRamValue - availRamValue) * 100) / totalRamValue);

			cpuRate = SoftwareInfo.getCpuUsage();

			totalRom = "内存:" + Formatter.formatFileSize(context, romSize[0]);
			availRom = "可用:" + Formatter.formatFileSize(context, romSize[1]);
			availSd = "可用:" + Formatter.formatFileSize(context, sdSize[1]);
			totalSd = "存储空间:" + Formatter.formatFileSize(context, sdSize[0]);
			romRate = (int) (((romSize[0] - romSize[1]) * 100) / romSize[0]);
			// A total SD size of 0 is treated as no card: the rate is pinned to 100 and
			// onPostExecute hides the SD row.
			if(sdSize[0] == 0)
				sdRate = 100;
			else
				sdRate = (int) (((sdSize[0] - sdSize[1]) * 100) / sdSize[0]);

			return null;
		}

		@Override
		protected void onPostExecute(String err) {
			dismissProgressDialog();
			// Views are not touched once the activity is finishing, and in that case the timer and
			// firmware task are not started either.
			if (!isFinishing()) {
				try {
					if (err != null) {
						if (!err.equals("abort request"))
							CustomToast.makeText(context, err, Toast.LENGTH_SHORT).show();
					} else {
		
						tv_model.setText(model);
						firmwareVersion.length();

						tv_android_version.setText(androidVersion);

						pb_cpu.setProgress(cpuRate);
						pb_ram.setProgress(ramRate);
						pb_rom.setProgress(romRate);
						pb_sd.setProgress(sdRate);

						tv_cpu_rate.setText("占用率:" + cpuRate + "%");
						tv_ram_total.setText(totalRam);
						tv_ram_avail.setText(availRam);
						tv_rom_total.setText(totalRom);
						tv_rom_avail.setText(availRom);

						if (sdSize[0] == 0) {
							ll_sd.setVisibility(View.GONE);
						} else {
							ll_sd.setVisibility(View.VISIBLE);
							tv_sd_total.setText(totalSd);
							tv_sd_avail.setText(availSd);
						}

						// A table entry replaces the max frequency only when its own value is
						// non-null.
						if (cpuInfoList.containsKey(Util.GET_PHONE_MODEL())){
							if (cpuInfoList.get(Util.GET_PHONE_MODEL()).getMaxFreq()!=null)
							cpuInfo.setMaxFreq(cpuInfoList.get(Util.GET_PHONE_MODEL()).getMaxFreq());
						}
						tv_cpu_freq.setText(Html.fromHtml("<u>" + cpuInfo.getMaxFreq() + "</u>"));
						
						tv_sys_app_number.setText(Html.fromHtml("<u>" + sysAppNumber + "</u>"));
						// A zero count disables clicking; the touch listener is a separate path
						// from clicks.
						if(sysAppNumber==0){
							tv_sys_app_number.setClickable(false);
						}
						
						tv_other_app_number.setText(Html.fromHtml("<u>" + otherAppNumber + "</u>"));
						if(otherAppNumber==0){
							tv_other_app_number.setClickable(false);
						}
						
					}
				}catch(Exception e){
					Log.e("software exception", e.getMessage());
				}
				
				Util.SendTrack(ActivitySoftware.this, "software_test", Util.getVersionName(ActivitySoftware.this));
					
				// Created here, on the main thread, so the refresh loop begins about one interval
				// after the first load is displayed.
				softwareInfoUpdateTimerHandler = new Handler();
				softwareInfoUpdateTimerHandler.postDelayed(updateSoftwareInfoRunnable, SOFTWARE_INFO_UPDATE_DURATION);
				
				new LoadingFirmwareVersionTask(context).execute();
			}
		}

	}
	
	private class UninstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any package removal, not only one started from this screen, reloads the user-app
			// list.
			new LoadingOtherAppListTask(ActivitySoftware.this).execute();
		}
	}
	
	/**
	 * Rebuilds only the user-app list and count after a removal; system apps are not reloaded.
	 */
	private class LoadingOtherAppListTask extends AsyncTask<String, Void, String> {

		private String androidVersion;
		private int otherAppNumber;
		private Context context;

		public LoadingOtherAppListTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... param) {
			appList = SoftwareInfo.getAppInfo(context);
			otherAppList = new ArrayList<ModelAppInfo>();
			otherAppNumber = 0;
			for (ModelAppInfo app : appList) {
				if (!app.isSys()) {
					otherAppNumber++;
					otherAppList.add(app);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String err) {
			try {
				tv_other_app_number.setText(Html.fromHtml("<u>" + otherAppNumber + "</u>"));
				if(otherAppNumber==0){
					tv_other_app_number.setClickable(false);
				}
				otherAppAdapter.notifyDataSetChanged();
				
			}catch(Exception e){
				Log.e("software exception", e.getMessage());
			}
		}

	}
	
	private class UpdateSoftwareInfoTask extends AsyncTask<String, Void, String> {

		private String availRam;
		private String availRom;
		private String totalRam;
		private String availSd;
		private Context context;
		private int ramRate;
		private int romRate;
		private int sdRate;
		private String totalRom;
		private String totalSd;
		private int cpuRate;

		public UpdateSoftwareInfoTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... param) {
			
			// Only the available RAM is re-read each tick; the total comes from the first load.
			long availRamValue = SoftwareInfo.getAvailRAM(context);
			
			long[] romSize = SoftwareInfo.getROMSize();
			sdSize = SoftwareInfo.getSDCardSize();
			cpuRate = SoftwareInfo.getCpuUsage();
			
			availRam = "可用:" + Formatter.formatFileSize(context, availRamValue);
			availRom = "可用:" + Formatter.formatFileSize(context, romSize[1]);
			totalRom = "内存:" + Formatter.formatFileSize(context, romSize[0]);
			availSd = "可用:" + Formatter.formatFileSize(context, sdSize[1]);
			totalSd = "存储空间:" + Formatter.formatFileSize(context, sdSize[0]);
			
			// Same percentage formula as the first load, e.g. total 4,000 and available 1,000 give
			// 3,000 * 100 / 4,000 = 75.
			ramRate = (int) (((totalRamValue - availRamValue) * 100) / totalRamValue);
			romRate = (int) (((romSize[0] - romSize[1]) * 100) / romSize[0]);
			if(sdSize[0] == 0)
				sdRate = 100;
			else
				sdRate = (int) (((sdSize[0] - sdSize[1]) * 100) / sdSize[0]);

			return null;
		}

		@Override
		protected void onPostExecute(String err) {
			// Runs on every tick, not only after the first load.
			dismissProgressDialog();
			if (err == null) {
				pb_cpu.setProgress(cpuRate);
				pb_ram.setProgress(ramRate);
				pb_rom.setProgress(romRate);
				pb_sd.setProgress(sdRate);

				tv_cpu_rate.setText("占用率:" + cpuRate + "%");
				
				tv_ram_avail.setText(availRam);
				tv_rom_total.setText(totalRom);
				tv_rom_avail.setText(availRom);

				if (sdSize[0] == 0) {
					ll_sd.setVisibility(View.GONE);
				} else {
					ll_sd.setVisibility(View.VISIBLE);
					tv_sd_total.setText(totalSd);
					tv_sd_avail.setText(availSd);
				}
			}	
		}
	}

	/**
	 * Compares the installed firmware with the version returned by the data provider and sets
	 * hasNewFirmwareVersion.
	 */
	private class LoadingFirmwareVersionTask extends AsyncTask<String, Void, String> {

		private Context context;
		private IDataProvider provider;

		public LoadingFirmwareVersionTask(Context context) {
			this.context = context;
			provider = DataFactory.getInstance().getDataProvider();
		}

		@Override
		protected String doInBackground(String... param) {
				try {
					String firmwareVersion = Util.GET_FIRMWARE_VERSION();
					// Firmware strings containing these markers skip the provider query. The
					// returned non-null value is only logged, leaving hasNewFirmwareVersion false.
					if (firmwareVersion.toUpperCase().contains("CHITA")
							|| firmwareVersion.toUpperCase().contains("INNOVATION")) {
						return "chita";
					}
					fv = provider.getFirmwareVersionForSoftwareTest(ActivitySoftware.this);
					Util.SendTrack(context, "firmware", Util.GET_PHONE_MODEL());
				} catch (SocketNotConnectException e) {
					// The message text is returned in place of an error so onPostExecute logs it.
					return "网络连接失败，请确认网络连接正常后重试！";
				} catch (Exception e) {
					return e.getMessage();
				}
			return null;
		}

		@Override
		protected void onPostExecute(String err) {
			dismissProgressDialog();
			if(err != null) {
				// An "abort request" result changes nothing, not even hasNewFirmwareVersion.
				if(!err.equals("abort request")) {
					Log.e("software", err);
					hasNewFirmwareVersion = false;
				}
			} else {
				// Any difference from the installed version string counts as new; the versions are
				// not ordered.
				if(fv != null && !Util.GET_FIRMWARE_VERSION().equals(fv.getVersion())) {
					hasNewFirmwareVersion = true;
				} else {
					hasNewFirmwareVersion = false;
				}
			}
			
		}
	}
	
	/**
	 * Tries the first OTA intent and falls back to the second only if starting the first throws,
	 * for example with ActivityNotFoundException. The tracking event is sent only after a start
	 * succeeds.
	 */
	private void upgradeFirmwareVersion() {
		try {
			Intent i = new Intent("com.lenovo.intent.LenovoOtaClient");
			startActivity(i);
			Util.SendTrack(ActivitySoftware.this, "OTA", Util.GET_PHONE_MODEL());
		} catch (Exception e) {
			try {
				Intent i = new Intent("com.mediatek.intent.GoogleOtaClient");
				startActivity(i);
				Util.SendTrack(ActivitySoftware.this, "OTA", Util.GET_PHONE_MODEL());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
}
