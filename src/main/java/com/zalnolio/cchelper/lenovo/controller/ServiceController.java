/*
 * Implements the helper API by setting up a group of singleton managers with one context and
 * listening on the default EventBus for service status and stop packets. start() either starts
 * CChelperService with a direct-connect action or opens the login screen, depending on the stored
 * login mode. The started flag changes only when a status packet arrives or stop() runs, and any
 * listener is told each time a status packet arrives. startDetection also copies a bundled service
 * APK chosen by device model out of the assets. It compares that APK's version code with the
 * installed one and prompts the user to install it only when the bundled one is newer.
 */
package com.zalnolio.cchelper.lenovo.controller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zalnolio.cchelper.lenovo.CChelperManager;
import com.zalnolio.cchelper.lenovo.CChelperService;
import com.zalnolio.cchelper.lenovo.LoginActivity;
import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cchelper.lenovo.ResourceIds;
import com.zalnolio.cchelper.lenovo.api.CChelperApi;
import com.zalnolio.cchelper.lenovo.broker.BrokerManager;
import com.zalnolio.cchelper.lenovo.capture.VideoManager;
import com.zalnolio.cchelper.lenovo.connection.ServerManager;
import com.zalnolio.cchelper.lenovo.event.DataPacket;
import com.zalnolio.cchelper.lenovo.event.EmptyPacket;
import com.zalnolio.cchelper.lenovo.filetransfer.FileTransferManager;
import com.zalnolio.cchelper.lenovo.info.DeviceUtil;
import com.zalnolio.cchelper.lenovo.provider.ProviderManager;
import com.zalnolio.cchelper.lenovo.udp.UdpManager;
import com.zalnolio.cchelper.lenovo.util.AppInfoPrefs;
import com.zalnolio.cchelper.lenovo.webservice.UserRegisterService;
import com.zalnolio.cchelper.lenovo.audio.AudioManager2;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Service Controller
 */
public class ServiceController implements CChelperApi {
    /**
     * Set by init. Methods that use it either check it for null or assume init has already run.
     */
    private Context mContext;

    /**
     * Becomes true only after a type-0 DataPacket arrives, and is cleared by a type-1 packet or by
     * stop(). start() itself does not set it, so start() calls made before that packet arrives
     * launch again.
     */
    private boolean started = false;

    /**
     * Most recent install prompt, kept so that a new prompt can dismiss one still on screen.
     */
    private Dialog dialog;

    /**
     * Receives onStartStatus after each status packet; it may stay null.
     */
    private CChelperManager.CChelperListener listener;

    /**
     * Stores the context, initialises the singleton managers with it and subscribes this object to
     * the default EventBus. The isRegistered guard keeps repeated init calls from registering
     * twice, which EventBus rejects.
     */
    @Override
    public void init(Context context) {
        mContext = context;
        BrokerManager.getInstance().init(context);
        ServerManager.getInstance().init(context);
        UdpManager.getInstance().init(context);
        ProviderManager.getInstance().init(context);
        FileTransferManager.getInstance().init(context);
        AudioManager2.getInstance().init();
        VideoManager.getInstance().init(context);
        // register event (Main32 inits again on each start and after the consent)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Reports the flag driven by status packets, not whether start() was called.
     */
    @Override
    public boolean isStart() {
        return started;
    }

    /**
     * Handle service status packets
     */
    public void onEventMainThread(DataPacket packet) {
        // EventBus calls this on the main thread because of the onEventMainThread name. Type 0
        // marks the service started, type 1 marks it failed, and any other type changes nothing
        // and notifies no one.
        switch (packet.getType()) {
            case 0: // service success
                started = true;
                if (listener != null)
                    listener.onStartStatus(started);
                break;
            case 1: // service failed
                started = false;
                if (listener != null)
                    listener.onStartStatus(started);
                break;

            default:
                break;
        }
    }

    /**
     * Handle stop service packet
     */
    public void onEventMainThread(EmptyPacket packet) {
        // stop service
        stop();
    }

    /**
     * Unregisters from the bus before releasing the managers, so no packet handler runs while they
     * are being torn down.
     */
    @Override
    public void release() {
        // unregister event
        EventBus.getDefault().unregister(this);
        VideoManager.getInstance().release();
        BrokerManager.getInstance().release();
        FileTransferManager.getInstance().release();
        ProviderManager.getInstance().release();
        UdpManager.getInstance().release();
        ServerManager.getInstance().release();
    }

    @Override
    public void setDebug(boolean mode) {
        CcLog.setDebug(mode);
    }

    @Override
    public void setLoginMode(int mode) {
        // The mode is persisted for start() to read later. It is silently dropped if init has not
        // run.
        if (null!=mContext) {
            AppInfoPrefs.setLoginMode(mContext, mode);
        }
    }

    @Override
    public void setOnCChelperListener(CChelperManager.CChelperListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a cancelable prompt whose OK button hands the APK to startInstall, while the other
     * button just closes it. Any prompt still showing is dismissed first, so at most one is on
     * screen.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showInstallDialog(final File file){
        if (null!=dialog&&dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder b = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
  		b.setMessage(ResourceIds.string.cc_install_service).setIcon(ResourceIds.drawable.cc_ic_launcher).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
  			
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				startInstall(file);
  			}
  		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  			}
  		});
  		dialog = b.create();
  		dialog.setCancelable(true);
  		dialog.setCanceledOnTouchOutside(false);
  		// TYPE_PHONE puts the dialog in a system-level window, so it can appear even when mContext
  		// is not an Activity. This requires the permission to draw over other apps.
  		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
  		dialog.show();
	}
    /**
     * Does nothing once started or before init. LOGIN_MODE_DIRECT starts the service with the
     * connect action, and any other stored mode shows the login screen instead. The user register
     * service is started in both cases.
     */
    @Override
    public void start() {
        if (!started && mContext != null) {
            int mode = AppInfoPrefs.getLoginMode(mContext);
            if (CChelperManager.LOGIN_MODE_DIRECT == mode) {
                connectBrokerDirect();
            } else {
                openLoginScreen();
            }
            // start user register service
            mContext.startService(new Intent(mContext, UserRegisterService.class));
        }
    }

    @Override
    public void startDetection() {
        // start user register service
        startUserRegisterService();
        // check cloud service update
        checkCloudServiceUpdate();
    }

    /**
     * Clears the flag at once, without waiting for a status packet, then stops the service. Unlike
     * start, it does not check mContext, so init must have run.
     */
    @Override
    public void stop() {
        started = false;
        Intent intent = new Intent(mContext, CChelperService.class);
        mContext.stopService(intent);
    }

    @Override
    public String getVersion() {
        return "1.0.3";
    }

    /**
     * 检查云服务版本，如有新版本则弹出自动安装
     */
    private void checkCloudServiceUpdate() {
        // check installed cloud service version
        final int VERSION = getPackageVersionCode("com.zalnolio.cloudcc.service");
        // A value of -1 means not installed, so any bundled APK with a non-negative version code
        // counts as newer.
        installServiceIfNewer(VERSION);
    }

    /**
     * Get package version code
     * 
     * @param packageName
     * @return version, or -1 if the package is not installed
     */
    private int getPackageVersionCode(String packageName) {
        // NameNotFoundException leaves VERSION at -1.
        PackageManager pm = mContext.getPackageManager();
        int VERSION = -1;
        try {
            VERSION = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return VERSION;
    }

    /**
     * Open login screen
     */
    private void openLoginScreen() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        // NEW_TASK is required to start an activity from a context that may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * connect to cc broker
     */
    private void connectBrokerDirect() {
        if (mContext != null) {
            // The custom action tells this start apart from a plain service start, and setClass
            // makes the intent explicit to CChelperService.
            Intent intent = new Intent("com.zalnolio.cloudcc.action_connect_broker_direct");
            intent.setClass(mContext, CChelperService.class);
            mContext.startService(intent);
        }
    }

    /**
     * Start user register service
     */
    private void startUserRegisterService() {
        if (mContext != null) {
            mContext.startService(new Intent(mContext, UserRegisterService.class));
        }
    }

    @SuppressLint("NewApi")
    void startInstall(File file) {
        // A null file is only logged; no install is attempted.
        if (file == null) {
            CcLog.error("service apk install error!! apk file is null!!");
            return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // Viewing a file URI with the APK MIME type hands the file to the system package
        // installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    @SuppressLint({"NewApi", "WorldReadableFiles"})
    @SuppressWarnings("deprecation")
    void installServiceIfNewer(int Service_V) {
        // Default asset, used when the model matches no per-model array and appears in neither
        // list.
        String file_name = "Service_rd2.apk";
        if (null==mContext) {
			return;
		}
        String model = DeviceUtil.getModel();
        String cc_rd1[] = mContext.getResources()
                .getStringArray(ResourceIds.array.cc_rd1);
        String cc_odm[] = mContext.getResources()
                .getStringArray(ResourceIds.array.cc_odm);
        // resource names cannot contain whitespace
        String resName = model.replaceAll("\\s*", "");
        // getIdentifier returns 0 when no array has that name. For example, model "AB 12" is
        // looked up as array AB12; if found, its first entry names the asset and the two lists are
        // not consulted.
        int id = mContext.getResources().getIdentifier(resName, "array", mContext.getPackageName());
        if (id > 0) {
            String[] array = mContext.getResources().getStringArray(id);
            if (array != null && array.length > 0) {
                file_name = array[0];
            }
        } else {
            // rd1 is checked before odm and each loop runs regardless of the other, so a model
            // listed in both ends up with Service_odm.apk.
            if (null!=cc_rd1 && cc_rd1.length >0) {
                for (String string : cc_rd1) {
                    if (!TextUtils.isEmpty(string) && string.equals(model)) {
                        file_name = "Service_rd1.apk";
                        break;
                    }
                }
            }
            if (null!=cc_odm && cc_odm.length >0) {
                for (String odm : cc_odm) {
                    if (!TextUtils.isEmpty(odm) && odm.equals(model)) {
                        file_name = "Service_odm.apk";
                        break;
                    }
                }
            }
        }
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            in = mContext.getAssets().open(file_name);
            // The asset is copied to a real file because both getPackageArchiveInfo and the
            // installer need a path. The delete and createNewFile ensure no earlier copy of the
            // same name survives.
            File dataDirectory = mContext.getFilesDir();
            File file = new File(dataDirectory, file_name);
            file.delete();
            if (file.createNewFile()) {
                CcLog.debug("file is not exist!!");
            } else {
                CcLog.debug("file is exist!!");
            }
            // openFileOutput writes to the same files-dir path as file, and world-readable mode
            // lets the installer, running as another app, read it.
            fos = mContext.openFileOutput(file_name, Context.MODE_WORLD_READABLE);
            byte[] buff = new byte[1024];
            int read = 0;
            // Copies in 1 KiB chunks until read stops returning bytes at end of stream.
            while ((read = in.read(buff)) > 0) {
                fos.write(buff, 0, read);
            }
            fos.close();
            in.close();
            PackageManager pm = mContext.getPackageManager();
            // Reads the version code from the copied archive without installing it. Null means the
            // file could not be parsed as a package.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                CcLog.error("service apk install error!!get apk info error!!");
                return;
            }
            CcLog.debug("installed service apk version : " + Service_V + " apk service version : "
                    + packageInfo.versionCode);
            // Example: with version 5 installed, a bundled 5 gives no prompt and a bundled 6 shows
            // the dialog. With nothing installed (-1), any bundled version prompts.
            if (packageInfo.versionCode <= Service_V) {
                CcLog.debug("installed service newer than apk!!service not install");
                return;
            }
            showInstallDialog(file);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes both streams again on every path, including the early returns and the
            // IOException case; close errors are ignored.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
