/*
 * Runs an interactive battery-charging check. start() reads the caller's intent extras to set
 * one-key mode, the flag and the dialog title, then test() inflates and shows a non-cancelable
 * dialog of battery readings. A background task reloads the battery info, fills the views and
 * starts a refresh loop: infoUpdateRunnable posts a message to infoUpdateControlHandler, whose
 * handleMessage calls updateInfo, and the runnable then reposts itself. The user ends the check
 * with one of two buttons. Each button stops the loop and unregisters through SoftwareInfo, and
 * either hands the verdict to the one-key sequence and runs the next test, or shows a standalone
 * result dialog.
 */
package com.lenovo.service.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.SoftwareInfo;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelBatteryInfo;
import com.lenovo.service.view.DialogForTowButton;

public class BatteryChargingTest implements HardwareTester {
    /**
     * Used to build alertTitle, with the suffix "检测" appended; in one-key mode it is also prefixed
     * with the sequence number.
     */
    private static final String TEST_NAME = "电池充电";
    /**
     * Delay in milliseconds passed to Handler.postDelayed, so while the dialog is open the views
     * are refreshed roughly every 10 ms.
     */
    private static final int INFO_UPDATE_DURATION = 10;
    private Activity activity;
    private Intent intent;
    private TextView tv_battery_status, tv_battery_plug, tv_battery_max, tv_battery_charge_status, tv_battery_voltage, tv_battery_technology;
    private TextView tv_battery_level_on_image, btn_battery_change, btn_battery_not_change,tv_battery_charge_quick,tv_battery_description;
    private ImageView iv_battery_status,iv_battery_charge_status,iv_battery_charge_quick;
    private LinearLayout ll_battery_charge_quick;
    private ModelBatteryInfo batteryInfo;
    /**
     * Overwritten in start() by the intent's "flag" extra, which defaults to 0 when absent. Only
     * the value 2, together with one-key mode, triggers the sendFlag3ByServer reports.
     */
    private int flag;
    /**
     * testResult is set by showResult and sent by saveRecord. alertTitle is set in start() and
     * read only by showResult's dialog.
     */
    private String testResult, alertTitle;
    private boolean isOneKeyTest;
    private OneKeyTestAction oneKeyTestAction;
    /**
     * Created in test(), so the runnable and both button listeners depend on test() having run
     * first.
     */
    private Handler infoUpdateTimerHandler;
    /**
     * Each run triggers one UI refresh through a message and then reschedules itself. The loop
     * therefore keeps going until a button listener calls removeCallbacks.
     */
    private Runnable infoUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            sendMessage(0, "");
            infoUpdateTimerHandler.postDelayed(
                    infoUpdateRunnable, INFO_UPDATE_DURATION);
        }
    };
    /**
     * Ignores the message's what and obj; any message triggers a full updateInfo. Because it is
     * built with the no-argument constructor, it is bound to the looper of the thread that creates
     * this object, and updateInfo runs on that thread.
     */
    private Handler infoUpdateControlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateInfo();
            super.handleMessage(msg);
        }
    };

    /**
     * The flag passed here is replaced in start() by the intent's extra, so it only matters if
     * start() is never called.
     */
    public BatteryChargingTest(Activity activity, int flag, Intent intent) {
        this.activity = activity;
        this.intent = intent;
        this.flag = flag;
    }

    @Override
    public void start() {
        // Records that the test was started, tagged with the phone model.
        Util.SendTrack(activity,
                "battery_test", Util.GET_PHONE_MODEL());
        // A null intent is replaced by an empty one so the extras reads below work. An empty
        // intent has no extras, which leads to non-one-key mode with flag 0.
        if (intent == null)
            intent = new Intent();
        Bundle bundle = intent.getExtras();
        flag = intent.getIntExtra("flag", 0);
        if (bundle != null) {
            isOneKeyTest = bundle.getBoolean("onKeyTest", false);
            if (isOneKeyTest) {
                // "onKeyTestSeq" is zero-based, so a value of 2 produces the title "3. 电池充电检测".
                int testSeq = bundle.getInt("onKeyTestSeq", 0) + 1;
                alertTitle = testSeq + ". " + TEST_NAME + "检测";
            } else {
                isOneKeyTest = false;
                alertTitle = TEST_NAME + "检测";
            }
        } else {
            isOneKeyTest = false;
            alertTitle = TEST_NAME + "检测";
        }
        // Runs only after the mode and title are settled, because the button listeners and
        // showResult read them.
        test();
    }

    @Override
    public void saveRecord() {
        // Sends testResult, which stays null until showResult has assigned it.
        Util.SendTrack(activity, "battery_test", testResult);
    }

    @Override
    public boolean isOneKeyTest() {
        return isOneKeyTest;
    }

    @Override
    public void setOneKeyTest(boolean isOneKeyTest) {
        this.isOneKeyTest = isOneKeyTest;
    }

    @Override
    public OneKeyTestAction getOneKeyTestAction() {
        return oneKeyTestAction;
    }

    @Override
    public void setOneKeyTestAction(OneKeyTestAction oneKeyTestAction) {
        this.oneKeyTestAction = oneKeyTestAction;
    }

    /**
     * Wraps type and content in a pooled Message; the receiving handler ignores both values.
     */
    private void sendMessage(int type, String content) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = content;
        infoUpdateControlHandler.sendMessage(msg);
    }

    public void test() {
        View view = activity.getLayoutInflater().inflate(R.layout.hardware_test_battery, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // Not cancelable, so the user has to press one of the two buttons, which are the only
        // paths that stop the refresh loop.
        dialog.setCancelable(false);
        dialog.setView(view);
        dialog.show();
        // First, synchronous read with false. LoadingBatterInfoTask later reads again with true
        // and replaces this object.
        batteryInfo = SoftwareInfo.BATTERY_INFO(this.activity, false);
        ll_battery_charge_quick = (LinearLayout) view.findViewById(R.id.ll_battery_charge_quick);
        tv_battery_description = (TextView) view.findViewById(R.id.tv_battery_description);
        // The quick-charge row and the description depend on Util.hasQuickCharger(). This is
        // separate from batteryInfo.isQuickCharger(), which drives the icon and the yes/no text in
        // updateInfo.
        if(Util.hasQuickCharger()){
            ll_battery_charge_quick.setVisibility(View.VISIBLE);
            tv_battery_description.setText(activity.getString(R.string.tv_battery_description_quickcharger));
        }else{
            ll_battery_charge_quick.setVisibility(View.GONE);
            tv_battery_description.setText(activity.getString(R.string.tv_battery_description));
        }
        tv_battery_status = (TextView) view.findViewById(R.id.tv_battery_status);
        tv_battery_plug = (TextView) view.findViewById(R.id.tv_battery_plug);
        tv_battery_max = (TextView) view.findViewById(R.id.tv_battery_max);
        tv_battery_charge_status = (TextView) view.findViewById(R.id.tv_battery_charge_status);
        tv_battery_voltage = (TextView) view.findViewById(R.id.tv_battery_voltage);
        tv_battery_technology = (TextView) view.findViewById(R.id.tv_battery_technology);
        iv_battery_status = (ImageView) view.findViewById(R.id.iv_battery_status);
        iv_battery_charge_status = (ImageView) view.findViewById(R.id.iv_battery_charge_status);
        iv_battery_charge_quick = (ImageView) view.findViewById(R.id.iv_battery_charge_quick);
        tv_battery_level_on_image = (TextView) view
                .findViewById(R.id.tv_battery_level_on_image);
        tv_battery_charge_quick = (TextView) view.findViewById(R.id.tv_battery_charge_quick);
        btn_battery_change = (TextView) view
                .findViewById(R.id.btn_battery_change);
        btn_battery_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first and then removing the callbacks keeps further refreshes from
                // touching the views after the dialog closes.
                dialog.dismiss();
                infoUpdateTimerHandler.removeCallbacks(infoUpdateRunnable);
                // In one-key mode the verdict "正常" is stored under HARDWARE_ID_BATTERY_CHARGE and
                // the sequence advances, which needs oneKeyTestAction to have been set. Otherwise
                // the standalone result dialog is shown.
                if (isOneKeyTest) {
                    if (flag == 2) {
                        // These arguments differ from the not-charging button's only in the last
                        // two values (1, 1 here, 0, 0 there).
                        Util.sendFlag3ByServer(2,
                                9, 1, 1);
                    }
                    getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_BATTERY_CHARGE, "正常");
                    getOneKeyTestAction().runNextTest(activity);
                } else {
                    showResult(true);
                }
                // Runs in both modes, after the result has been handled.
                SoftwareInfo.unregister(activity);
            }
        });
        btn_battery_not_change = (TextView) view
                .findViewById(R.id.btn_battery_not_change);
        btn_battery_not_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                infoUpdateTimerHandler.removeCallbacks(infoUpdateRunnable);
                if (isOneKeyTest) {
                    if (flag == 2) {
                        Util.sendFlag3ByServer(2,
                                9, 0, 0);
                    }
                    // Same flow as the charging button, but it stores the verdict "有问题".
                    getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_BATTERY_CHARGE, "有问题");
                    getOneKeyTestAction().runNextTest(activity);
                } else {
                    showResult(false);
                }
                SoftwareInfo.unregister(activity);
            }
        });
        // Created before the task starts, because onPostExecute posts the first runnable to this
        // handler.
        infoUpdateTimerHandler = new Handler();
        new LoadingBatterInfoTask(activity).execute();
    }


    /**
     * Maps isOK to the message and testResult, and calls saveRecord before building the dialog, so
     * the verdict is tracked whichever button is pressed. On success both buttons only dismiss. On
     * failure the positive button also opens the service-station screen through
     * Util.startActivityStationLBSFinish.
     */
    private void showResult(boolean isOK) {
        String result = "您的电池充电没有问题！";
        testResult = "正常";
        if (!isOK) {
            result = "您的电池充电有问题，请至维修站进一步检测维修！";
            testResult = "有问题";
        }
        saveRecord();
        final DialogForTowButton builder = new DialogForTowButton(activity);
        final AlertDialog resultDialog = builder.getDialog();
        resultDialog.setCancelable(false);
        if (isOK) {
            builder.setTitle(alertTitle).setMessage(result);
            builder.setPositiveButton("确定",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            resultDialog.dismiss();
                        }
                    });
            builder.setNegativeButton("关闭",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resultDialog.dismiss();
                        }
                    });
        } else {
            builder.setTitle(alertTitle).setMessage(result);
            builder.setPositiveButton("服务网点",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            resultDialog.dismiss();
                            Util.startActivityStationLBSFinish(activity);
                        }
                    });
            builder.setNegativeButton("关闭",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resultDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Copies every battery field into its view. The current level is read once into level, which
     * chooses the battery image below.
     */
    public void updateInfo() {
        int level = batteryInfo.getCurrentLevel();
        tv_battery_status
                .setText(batteryInfo.getHealthStatus());
        tv_battery_level_on_image.setText(batteryInfo.getCurrentLevel()
                + "%");
        tv_battery_plug.setText(batteryInfo.getPlugStatus());
        tv_battery_max.setText(batteryInfo.getScale());
        tv_battery_charge_status
                .setText(batteryInfo.getChargeStatus());
        tv_battery_voltage.setText(batteryInfo.getVoltage());
        tv_battery_technology
                .setText(batteryInfo.getTechnology());

        // The null check avoids calling equals on a missing status. The charging icon is visible
        // only when the status text is exactly "正在充电", and INVISIBLE keeps its space in the
        // layout.
        if (batteryInfo.getChargeStatus() != null && batteryInfo.getChargeStatus().equals("正在充电")) {
            iv_battery_charge_status
                    .setVisibility(View.VISIBLE);
        } else {
            iv_battery_charge_status
                    .setVisibility(View.INVISIBLE);
        }
        // Unlike the charging icon, the quick-charge icon uses GONE, so it is removed from the
        // layout when not shown.
        if (batteryInfo.isQuickCharger()) {
            iv_battery_charge_quick.setVisibility(View.VISIBLE);
            tv_battery_charge_quick
                    .setText("是");
        } else {
            iv_battery_charge_quick.setVisibility(View.GONE);
            tv_battery_charge_quick
                    .setText("否");
        }
        // Maps the level to nine images. 0 has its own image, 1–10 is battery_001, then buckets 15
        // wide up to 85, then 86–95, and anything above 95 is battery_008. Example: 30 fails the
        // ≤25 check and passes ≤40, so battery_003.
        if (level == 0) {
            iv_battery_status.setBackgroundResource(R.drawable.battery_000);
        } else if (level <= 10) {
            iv_battery_status.setBackgroundResource(R.drawable.battery_001);
        } else if (level <= 25) {
            iv_battery_status.setBackgroundResource(R.drawable.battery_002);
        } else if (level <= 40) {
            iv_battery_status.setBackgroundResource(R.drawable.battery_003);
        } else if (level <= 55) {
            iv_battery_status.setBackgroundResource(R.drawable.battery_004);
        } else if (level <= 70) {
            iv_battery_status.setBackgroundResource(R.drawable.battery_005);
        } else if (level <= 85) {
            iv_battery_status.setBackgroundResource(R.drawable.battery_006);
        } else if (level <= 95) {
            iv_battery_status.setBackgroundResource(R.drawable.battery_007);
        } else {
            iv_battery_status.setBackgroundResource(R.drawable.battery_008);
        }

    }

    /**
     * Reloads the battery info off the main thread, then fills the views and starts the refresh
     * loop.
     */
    private class LoadingBatterInfoTask extends
            AsyncTask<String, Void, String> {

        private Context context;

        public LoadingBatterInfoTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Assigns the outer field, so every later updateInfo call reads the newly loaded
            // object.
            batteryInfo = SoftwareInfo.BATTERY_INFO(this.context, true);
            return null;
        }

        @Override
        protected void onPostExecute(String err) {
            // The views are filled only when the load produced an object, but the report and the
            // refresh loop below run either way.
            if (batteryInfo != null) {
                updateInfo();
            }
            // Once the data has loaded, sends a report with the arguments (2, 9, 2, 1), only when
            // flag is 2 in one-key mode.
            if (flag == 2 && isOneKeyTest)
                Util.sendFlag3ByServer(2, 9, 2, 1);

            // Starts the refresh loop; its first run comes after INFO_UPDATE_DURATION.
            infoUpdateTimerHandler.postDelayed(
                    infoUpdateRunnable, INFO_UPDATE_DURATION);
        }
    }

}
