/*
 * Shows a WLAN hardware check dialog with the current connection's details and up to eight nearby
 * networks, each drawn as a bar whose width follows signal strength, and lets the user mark the
 * check as normal or faulty. start() either asks the user to turn Wi-Fi on or inflates the layout,
 * binds the views, takes a snapshot of connection info and deduplicated scan results, and draws it
 * through updateInfo and showWifiInfo. When the tester is run as a one-key sequence step, the
 * dialog buttons store a result under the WLAN hardware id and call runNextTest. The view fields
 * are only bound in start's Wi-Fi-enabled branch, so every refresh path depends on that branch
 * having run first.
 */
package com.lenovo.service.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.myjson.Gson;
import com.lenovo.service.R;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelFlag3;

import java.util.ArrayList;
import java.util.List;

public class WifiTester implements HardwareTester {

    /**
     * Bound from the hardware_test_wifi3 layout in start and null until then; tv_wifi_signal shows
     * the connected network's level or a not-connected message.
     */
    private TextView tv_wifi_signal, tv_wifi_name, tv_wifi_address,
            tv_wifi_ip_address, tv_wifi_speed, tv_wifi_mac, tv_agree, tv_quit;

    /**
     * Eight name/value pairs: slot k shows the k-th entry of the deduplicated scan list, with the
     * name view used as a signal bar.
     */
    private TextView tv_wifi_signal_1, tv_wifi_signal_2, tv_wifi_signal_3,
            tv_wifi_signal_4, tv_wifi_signal_5, tv_wifi_signal_6,
            tv_wifi_signal_7, tv_wifi_signal_8, tv_wifi_signal_value_1,
            tv_wifi_signal_value_2, tv_wifi_signal_value_3,
            tv_wifi_signal_value_4, tv_wifi_signal_value_5,
            tv_wifi_signal_value_6, tv_wifi_signal_value_7,
            tv_wifi_signal_value_8;
    
    
    /**
     * Delay in milliseconds between refreshes scheduled by infoUpdateRunnable.
     */
    private static final int INFO_UPDATE_DURATION = 1000;

    private Activity activity;

    /**
     * Each run queues a refresh on infoUpdateControlHandler and then reposts itself, so once
     * posted it repeats every second until removed from infoUpdateTimerHandler.
     */
    private Runnable infoUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            sendMessage(0, "");
            infoUpdateTimerHandler
                    .postDelayed(infoUpdateRunnable, INFO_UPDATE_DURATION);
        }

    };

    private static final String TEST_NAME = "WLAN检测";

    private boolean isOneKeyTest;

    private OneKeyTestAction oneKeyTestAction;

    private Handler infoUpdateTimerHandler;

    /**
     * Created by a field initializer, so it binds to the looper of the thread that constructs the
     * tester; it redraws views, so that must be the UI thread. Every message, whatever its what or
     * obj, re-reads connection info and scan results and redraws.
     */
    private Handler infoUpdateControlHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            wifiInfo = wifiManager.getConnectionInfo();
            scanResults = getUnRepeatScanResult();

            updateInfo();
            super.handleMessage(msg);
        };
    };

    private WifiManager wifiManager;

    private String testResult;

    private WifiInfo wifiInfo;

    private List<ScanResult> scanResults;

    private int flag;

    private String title = TEST_NAME;

    private ModelFlag3 modelFlag3;

    private Gson gson;

    /**
     * Keeps the activity for dialogs, inflation and settings intents, gets the system WifiManager,
     * and reports a "wifi_test" event with the phone model through Util.SendTrack.
     */
    public WifiTester(Activity activity, int flag) {
        this.activity = activity;
        infoUpdateTimerHandler = new Handler();
        wifiManager = (WifiManager) activity
                .getSystemService(Context.WIFI_SERVICE);
        modelFlag3 = new ModelFlag3();
        this.flag = flag;
        gson = new Gson();
        title = TEST_NAME;
        Util.SendTrack(activity.getApplicationContext(), "wifi_test", Util.GET_PHONE_MODEL());
    }

    /**
     * The what and json values travel in the message but the control handler never reads them.
     */
    private void sendMessage(int what, String json) {
        Message m = Message.obtain();
        m.what = what;
        m.obj = json;
        infoUpdateControlHandler.sendMessage(m);
    }

    public void saveRecord() {
    }

    public void start() {
        // In a one-key run the zero-based step index is shown one-based, e.g. index 2 turns the
        // title into "3. WLAN检测".
        if (isOneKeyTest)
            title = (getOneKeyTestAction().getOneKeyTest()
                    .getCurrentTestIndex() + 1) + ". " + title;

        // With Wi-Fi off, the user can only open the system Wi-Fi settings or cancel; nothing in
        // this branch records a result or calls runNextTest.
        if (!wifiManager.isWifiEnabled()) {
            new AlertDialog.Builder(activity)
                    .setTitle("WLAN网络未打开")
                    .setMessage("请先打开WLAN网络连接，再进行测试！")
                    .setPositiveButton("打开WLAN",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    Intent intent = new Intent(
                                            android.provider.Settings.ACTION_WIFI_SETTINGS);
                                    activity.startActivity(intent);
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                }
                            }).show();
        } else {
            // Inflated with a null root and then placed in the dialog through setView.
            LinearLayout content = (LinearLayout) activity.getLayoutInflater()
                    .inflate(R.layout.hardware_test_wifi3, null);
            
            // Model strings containing "A858" get a black background for the content.
            if(Util.GET_PHONE_MODEL().contains("A858")) {
                content.setBackgroundColor(Color.BLACK);
            }

            tv_wifi_signal_1 = (TextView) content
                    .findViewById(R.id.tv_wifi_signal_1);
            tv_wifi_signal_2 = (TextView) content
                    .findViewById(R.id.tv_wifi_signal_2);
            tv_wifi_signal_3 = (TextView) content
                    .findViewById(R.id.tv_wifi_signal_3);
            tv_wifi_signal_4 = (TextView) content
                    .findViewById(R.id.tv_wifi_signal_4);
            tv_wifi_signal_5 = (TextView) content
                    .findViewById(R.id.tv_wifi_signal_5);
            tv_wifi_signal_6 = (TextView) content
                    .findViewById(R.id.tv_wifi_signal_6);
            tv_wifi_signal_7 = (TextView) content
                    .findViewById(R.id.tv_wifi_signal_7);
            tv_wifi_signal_8 = (TextView) content
                    .findViewById(R.id.tv_wifi_signal_8);

            tv_wifi_signal_value_1 = (TextView) content
                    .findViewById(R.id.tv_wifi_signal_value_1);
            tv_wifi_signal_value_2 = (TextView) content
                    .findViewById(R.id.tv_wifi_signal_value_2);
            tv_wifi_signal_value_3 = (TextView) content
                    .findViewById(R.id.tv_wifi_signal_value_3);
            tv_wifi_signal_value_4 = (TextView) content
                    .findViewById(R.id.tv_wifi_signal_value_4);
            tv_wifi_signal_value_5 = (TextView) content
                    .findViewById(R.id.tv_wifi_signal_value_5);
            tv_wifi_signal_value_6 = (TextView) content
                    .findViewById(R.id.tv_wifi_signal_value_6);
            tv_wifi_signal_value_7 = (TextView) content
                    .findViewById(R.id.tv_wifi_signal_value_7);
            tv_wifi_signal_value_8 = (TextView) content
                    .findViewById(R.id.tv_wifi_signal_value_8);

            tv_wifi_name = (TextView) content.findViewById(R.id.tv_wifi_name);
            tv_wifi_address = (TextView) content
                    .findViewById(R.id.tv_wifi_address);
            tv_wifi_ip_address = (TextView) content
                    .findViewById(R.id.tv_wifi_ip_address);
            tv_wifi_speed = (TextView) content
                    .findViewById(R.id.tv_wifi_speed);
            tv_wifi_mac = (TextView) content.findViewById(R.id.tv_wifi_mac);
            tv_wifi_signal = (TextView) content
                    .findViewById(R.id.tv_wifi_signal);

            tv_agree = (TextView) content.findViewById(R.id.dialog_agree);
            tv_quit = (TextView) content.findViewById(R.id.dialog_quit);

            // Must come after all views are bound, because updateInfo writes to every one of them.
            wifiInfo = wifiManager.getConnectionInfo();
            scanResults = getUnRepeatScanResult();

            updateInfo();

            // Only for flag 2 in a one-key run: a server report is sent when the dialog opens, and
            // different argument sets are sent when the user passes or fails the check.
            if (flag == 2 && isOneKeyTest)
                Util.sendFlag3ByServer(2, 12, 2, 1);

            AlertDialog.Builder builder = Util
                    .getDialogByApiLevel(activity).setView(content);
            // The dialog is final so both click listeners below can dismiss it.
            final AlertDialog dialog = builder.create();

            dialog.show();

            // Pass button: always closes the dialog; only in a one-key run does it record "正常" for
            // WLAN and move on to the next test.
            tv_agree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (isOneKeyTest) {
                        getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_WLAN, "正常");
                        if (flag == 2 && isOneKeyTest)
                            Util.sendFlag3ByServer(2, 12, 1, 1);
                        getOneKeyTestAction().runNextTest(activity);
                    }
                }
            });
            // Fail button: same flow as the pass button, but records "有问题" and sends the failing
            // report.
            tv_quit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (isOneKeyTest) {
                        getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_WLAN, "有问题");
                        if (flag == 2 && isOneKeyTest)
                            Util.sendFlag3ByServer(2, 12, 0, 0);
                        getOneKeyTestAction().runNextTest(activity);
                    }

                }
            });
        }
    }

    /**
     * Redraws everything from the wifiInfo and scanResults fields, so callers refresh those fields
     * first, as start and the control handler do.
     */
    private void updateInfo() {
        // Every slot is hidden first so that slots left over from a longer earlier scan stay
        // hidden; only slots that get a network this round are made visible again.
        tv_wifi_signal_1.setVisibility(View.INVISIBLE);
        tv_wifi_signal_2.setVisibility(View.INVISIBLE);
        tv_wifi_signal_3.setVisibility(View.INVISIBLE);
        tv_wifi_signal_4.setVisibility(View.INVISIBLE);
        tv_wifi_signal_5.setVisibility(View.INVISIBLE);
        tv_wifi_signal_6.setVisibility(View.INVISIBLE);
        tv_wifi_signal_7.setVisibility(View.INVISIBLE);
        tv_wifi_signal_8.setVisibility(View.INVISIBLE);

        tv_wifi_signal_value_1.setVisibility(View.INVISIBLE);
        tv_wifi_signal_value_2.setVisibility(View.INVISIBLE);
        tv_wifi_signal_value_3.setVisibility(View.INVISIBLE);
        tv_wifi_signal_value_4.setVisibility(View.INVISIBLE);
        tv_wifi_signal_value_5.setVisibility(View.INVISIBLE);
        tv_wifi_signal_value_6.setVisibility(View.INVISIBLE);
        tv_wifi_signal_value_7.setVisibility(View.INVISIBLE);
        tv_wifi_signal_value_8.setVisibility(View.INVISIBLE);

        // A null SSID from WifiInfo means no network to show.
        tv_wifi_name.setText(wifiInfo.getSSID() == null ? "未连接WLAN"
                : wifiInfo.getSSID());
        // A null BSSID or the all-zero address both count as not connected.
        tv_wifi_address.setText(wifiInfo.getBSSID() == null
                || wifiInfo.getBSSID().equals("00:00:00:00:00:00") ? "未连接WLAN"
                : wifiInfo.getBSSID());
        // Formatter turns the integer address into dotted form; with no connection the value is 0
        // and shows as 0.0.0.0.
        tv_wifi_ip_address.setText(Formatter.formatIpAddress(wifiInfo
                .getIpAddress()));
        // A negative link speed, reported when the speed is unknown, is shown as 0, e.g. "0Mbps".
        tv_wifi_speed.setText((wifiInfo.getLinkSpeed() < 0 ? "0" : wifiInfo
                .getLinkSpeed()) + "Mbps");
        tv_wifi_mac.setText(wifiInfo.getMacAddress());

        // When connected, tv_wifi_signal is filled only by showWifiInfo when a scan entry matches
        // the connected SSID; otherwise it keeps its earlier text.
        if (!Util.isWifiConnected(activity.getApplicationContext())) {
            tv_wifi_signal.setText("未连接WLAN");
        }

        if (scanResults != null) {
            for (int i = 0; i < scanResults.size(); i++) {
                ScanResult wifi = scanResults.get(i);
                // The first eight entries fill the slots in scan-list order.
                if (i < 8) {
                    switch (i) {
                        case 0:
                            showWifiInfo(tv_wifi_signal_1,
                                    tv_wifi_signal_value_1, wifi);
                            break;
                        case 1:
                            showWifiInfo(tv_wifi_signal_2,
                                    tv_wifi_signal_value_2, wifi);
                            break;
                        case 2:
                            showWifiInfo(tv_wifi_signal_3,
                                    tv_wifi_signal_value_3, wifi);
                            break;
                        case 3:
                            showWifiInfo(tv_wifi_signal_4,
                                    tv_wifi_signal_value_4, wifi);
                            break;
                        case 4:
                            showWifiInfo(tv_wifi_signal_5,
                                    tv_wifi_signal_value_5, wifi);
                            break;
                        case 5:
                            showWifiInfo(tv_wifi_signal_6,
                                    tv_wifi_signal_value_6, wifi);
                            break;
                        case 6:
                            showWifiInfo(tv_wifi_signal_7,
                                    tv_wifi_signal_value_7, wifi);
                            break;
                        case 7:
                            showWifiInfo(tv_wifi_signal_8,
                                    tv_wifi_signal_value_8, wifi);
                            break;

                        default:
                            break;
                    }
                } else {
                    // Beyond the eight slots, the connected network replaces the last one
                    String quotedSsid = "\"" + wifi.SSID + "\"";
                    // WifiInfo reports the SSID in quotes, so the scan SSID is quoted before
                    // comparing. On a match slot 8 is overwritten and break ends the whole loop,
                    // because it is not inside the switch.
                    if (quotedSsid.equals(wifiInfo.getSSID())) {
                        showWifiInfo(tv_wifi_signal_8, tv_wifi_signal_value_8,
                                wifi);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Needs layout params on the view, which views inflated inside a parent layout have.
     */
    private void setTextViewWidth(TextView view,int px) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = px;
        view.setLayoutParams(params);
    }

    private void showWifiInfo(TextView tv, TextView tv_signal, ScanResult wifi) {
        // A blank or null SSID hides the pair with GONE, so unlike INVISIBLE it takes no space.
        if (wifi.SSID == null || "".equals(wifi.SSID.trim())) {
            tv.setVisibility(View.GONE);
            tv_signal.setVisibility(View.GONE);
            return;
        }
        
        tv.setVisibility(View.VISIBLE);
        
        tv.setText(" " + wifi.SSID);
        
        // The RSSI is mapped to a level from 0 to 9, and each level adds 25 px of bar width, e.g.
        // level 6 gives a 150 px bar and level 0 gives zero width.
        int level_lev = WifiManager.calculateSignalLevel(wifi.level, 10);
        Log.e("wifi", wifi.level +": "+ level_lev);
        
        setTextViewWidth(tv, level_lev*25);
        
        tv_signal.setVisibility(View.VISIBLE);
        // Shows the raw RSSI, e.g. "-55dB".
        tv_signal.setText(wifi.level + "dB");
        // The connected SSID loses its quotes before comparing with the unquoted scan SSID.
        if (wifiInfo.getSSID() != null
                && wifi.SSID.equals(wifiInfo.getSSID().replace("\"", ""))) {
            // The opaque orange background marks the connected network's bar, and its level is
            // also copied into tv_wifi_signal.
            tv.setBackgroundColor(0xFFFCB329);
            tv_wifi_signal.setText(wifi.level + "dB");
        }
    }

    /**
     * 去掉无SSID的结果；同一SSID有多个ScanResult时，保留最后一个
     */
    private List<ScanResult> getUnRepeatScanResult() {
        // Null when the manager gives no list; an empty list is returned as it came.
        List<ScanResult> results = wifiManager.getScanResults();
        List<ScanResult> tempResults = new ArrayList<ScanResult>();
        if (results != null && results.size() > 0) {
            for (ScanResult result : results) {
                if (result.SSID == null || "".equals(result.SSID.trim())) {
                    continue;
                }
                tempResults.add(result);
            }

            // The manager's list is emptied and refilled as the output; each kept SSID stays where
            // it first appeared. E.g. [A(-70), B(-50), A(-40)] becomes [A(-40), B(-50)].
            results.clear();
            boolean isRepeatResult;
            for (int i = 0; i < tempResults.size(); i++) {
                isRepeatResult = false;
                int position = 0;
                // Linear search over the output so far; a match means the SSID was already kept.
                for (int j = 0; j < results.size(); j++) {
                    if (tempResults.get(i).SSID.equals(results.get(j).SSID)) {
                        isRepeatResult = true;
                        position = j;
                        break;
                    }
                }

                if (!isRepeatResult) {
                    results.add(tempResults.get(i));
                } else {
                    results.set(position, tempResults.get(i));
                }
            }
        }
        return results;
    }

    public boolean isOneKeyTest() {
        return isOneKeyTest;
    }

    /**
     * Must be set before start, since start reads it to build the title and the button handlers
     * read it on each click.
     */
    public void setOneKeyTest(boolean isOneKeyTest) {
        this.isOneKeyTest = isOneKeyTest;
    }

    public OneKeyTestAction getOneKeyTestAction() {
        return oneKeyTestAction;
    }

    /**
     * Must be set before start in a one-key run; start and the button handlers call it without a
     * null check.
     */
    public void setOneKeyTestAction(OneKeyTestAction oneKeyTestAction) {
        this.oneKeyTestAction = oneKeyTestAction;
    }
}
