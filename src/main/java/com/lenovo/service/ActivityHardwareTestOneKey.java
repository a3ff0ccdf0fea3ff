/*
 * Builds a list of hardware test items, shows it in a ListView and hands the list to
 * OneKeyTestAction, which runs the tests one after another. onCreate reads testType, flag and
 * items from the launching Intent. testType 0 or 1 builds the full list from device checks.
 * testType 2 or 3 builds a partial list from the numeric codes in items. A non-cancelable
 * two-button prompt states the item count and offers exit, plus a start button only when there is
 * at least one item. Each test reports back through onActivityResult, which records the current
 * item's result and calls runNextTest; updateTestStatus redraws the list and, once the current
 * index reaches the count, generates the report.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.adapter.HardwareOneKeyTestAdapter;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.DatabaseProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelHardwareTestItem;
import com.lenovo.service.model.ModelOneKeyHardwareTest;
import com.lenovo.service.test.OneKeyTestAction;
import com.lenovo.service.view.DialogForTowButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键检测处理
 * 
 */
@SuppressLint("NewApi")
public class ActivityHardwareTestOneKey extends BaseActivity
{

    /**
     * Rebuilt with a fresh adapter on every updateTestStatus call.
     */
    private ListView            lv;
    private ImageButton         btnBack;
    private AlertDialog.Builder builder;
    private Activity            activity;
    private HardwareOneKeyTestAdapter adapter;
    private DatabaseProvider    dp;
    private TextView            tv_status;
    /**
     * Holds the test model for the whole screen. Only initTestList or initTestListPart assigns it,
     * and onCreate dereferences it right after choosing one of them.
     */
    private OneKeyTestAction      testAction;
    /**
     * From the "testType" extra, defaulting to 0: 0 or 1 selects the full list, 2 or 3 the list
     * built from items.
     */
    private int                 testType;
    /*自定义一键体验使用参数，用来控制执行的测试*/
    private int                 items[];
    /**
     * From the "flag" extra, defaulting to 0, and passed on to OneKeyTestAction. Value 2 also
     * calls Util.sendTestOverByServer when the prompt's exit button is pressed and when all items
     * are done.
     */
    private int                 flag;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The no-title feature must be requested before setContentView adds the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hardware_test_one_key32);
        tv_status = (TextView) findViewById(R.id.tv_status);
        activity = this;
        Intent intent = getIntent();
        testType = intent.getIntExtra("testType", 0);
        flag = intent.getIntExtra("flag", 0);
        // getIntArrayExtra returns null when the extra is absent; initTestListPart then produces
        // an empty list.
        items = intent.getIntArrayExtra("items");

        /*
         * 如果是完整的一键体验
         */
        if (testType == 1 || testType == 0)
        {
            initTestList();
        }
        /*
         * 部分一键体验
         */
        else if (testType == 2 || testType == 3)
        {
            initTestListPart();
        }

        // 初始化页面
        lv = (ListView) findViewById(R.id.gv_hardware);
        // The adapter reads the model held by testAction, so one of the init methods must have run
        // first.
        adapter = new HardwareOneKeyTestAdapter(this, testAction.getOneKeyTest());
        lv.setAdapter(adapter);
        btnBack = (ImageButton) findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        setClearParameter(R.id.root_hardware_test_one_key, lv, null);

        String msg = "共有" + testAction.getOneKeyTest().getTestNumber()
                + "个检测项，请根据界面提示依次完成检测操作，如果要检测WLAN，请先打开WLAN，否则无法检测此项。\n\n检测过程中，请勿进行锁屏或其他操作中断检测，以免影响检测结果";
        // This local builder shadows the field of the same name; the buttons below are set on this
        // local prompt.
        final DialogForTowButton builder = new DialogForTowButton(activity);
        final AlertDialog dialog = builder.getDialog();
        // Not cancelable, so the back key cannot close the prompt; the user has to pick a button.
        dialog.setCancelable(false);
        builder.setTitle("检测提示").setMessage(msg);
        builder.setNegativeButton("退出", new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                dialog.dismiss();
                // With flag 2 the server is told the test is over even though no test ran.
                if(flag == 2)
                {
                    Util.sendTestOverByServer();
                }
                finish();
            }
        });
        // With a count of 0 only the exit button is set, so nothing can start an empty run.
        if (testAction.getOneKeyTest().getTestNumber() > 0)
        {
            builder.setPositiveButton("开始检测", new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    dialog.dismiss();
                    // Passes this activity so the action can launch each test and later deliver
                    // results to onActivityResult here.
                    testAction.startTest(ActivityHardwareTestOneKey.this);
                }
            });
        }
    }

    /**
     * 部分一键体验，根据传入的 items 生成测试列表
     */
    private void initTestListPart()
    {
        ModelOneKeyHardwareTest modelTest = new ModelOneKeyHardwareTest();
        List<ModelHardwareTestItem> list = new ArrayList<ModelHardwareTestItem>();

        // Codes are handled in array order, and duplicates add duplicate items. Codes outside 1 to
        // 14 are ignored. Codes 2, 5, 6, 10, 12, 13 and 14 add their item only when the matching
        // Util check passes. Example: items {7, 12, 99} gives the display item, then WLAN only if
        // Util.isWifiConnected is true, and nothing for 99.
        if (items != null)
        {
            for (int i = 0; i < items.length; i++)
            {
                switch (items[i])
                {
                    case 1:
                        list.add(new ModelHardwareTestItem("喇叭",
                                R.drawable.menu_test_speaker,
                                Constants.HARDWARE_ID_SPEAKER,
                                Constants.HARDWARE_TEST_STATUS_WAITING, ""));
                        break;
                    case 2:
                        // Receiver item only when Util.hasReceiver(this) is true; otherwise code 2
                        // adds nothing.
                        if (Util.hasReceiver(this))
                        {
                            list.add(new ModelHardwareTestItem("听筒",
                                    R.drawable.menu_test_receiver,
                                    Constants.HARDWARE_ID_RECEIVER, Constants.HARDWARE_TEST_STATUS_WAITING,
                                    ""));
                        }
                        break;
                    case 3:
                        list.add(new ModelHardwareTestItem("话筒",
                                R.drawable.menu_test_mic,
                                Constants.HARDWARE_ID_MIC,
                                Constants.HARDWARE_TEST_STATUS_WAITING, ""));
                        break;
                    case 4:
                        list.add(new ModelHardwareTestItem("振动器",
                                R.drawable.menu_test_vibrator,
                                Constants.HARDWARE_ID_VIBRATOR,
                                Constants.HARDWARE_TEST_STATUS_WAITING, ""));
                        break;
                    case 5:
                        if (Util.hasBackCamera())
                        {
                            list.add(new ModelHardwareTestItem("后置摄像头",
                                    R.drawable.menu_test_back_camera,
                                    Constants.HARDWARE_ID_BACK_CAMERA, Constants.HARDWARE_TEST_STATUS_WAITING,
                                    ""));
                        }
                        break;
                    case 6:
                        if (Util.hasFormCamera())
                        {
                            list.add(new ModelHardwareTestItem("前置摄像头",
                                    R.drawable.menu_test_form_camera,
                                    Constants.HARDWARE_ID_FORMER_CAMERA, Constants.HARDWARE_TEST_STATUS_WAITING,
                                    ""));
                        }
                        break;
                    case 7:
                        list.add(new ModelHardwareTestItem("显示屏",
                                R.drawable.menu_test_lcd,
                                Constants.HARDWARE_ID_LCD,
                                Constants.HARDWARE_TEST_STATUS_WAITING, ""));
                        break;
                    case 8:
                        list.add(new ModelHardwareTestItem("触摸屏",
                                R.drawable.menu_test_touch_panel,
                                Constants.HARDWARE_ID_TOUCH_PANEL,
                                Constants.HARDWARE_TEST_STATUS_WAITING, ""));
                        break;
                    case 9:
                        list.add(new ModelHardwareTestItem("电池充电",
                                R.drawable.menu_test_battery,
                                Constants.HARDWARE_ID_BATTERY_CHARGE,
                                Constants.HARDWARE_TEST_STATUS_WAITING, ""));
                        break;
                    case 10:
                        if (Util.hasProximitySensor(this))
                        {
                            list.add(new ModelHardwareTestItem("距离感应器",
                                    R.drawable.menu_test_proximity,
                                    Constants.HARDWARE_ID_PROXIMITY_SENSOR, Constants.HARDWARE_TEST_STATUS_WAITING,
                                    ""));
                        }
                        break;
                    case 11:
                        list.add(new ModelHardwareTestItem("重力感应器",
                                R.drawable.menu_test_g_sensor,
                                Constants.HARDWARE_ID_G_SENSOR,
                                Constants.HARDWARE_TEST_STATUS_WAITING, ""));
                        break;
                    case 12:
                        // WLAN is listed only while Util.isWifiConnected is true. This is why the
                        // prompt text asks the user to turn WLAN on first.
                        if (Util.isWifiConnected(this))
                        {
                            list.add(new ModelHardwareTestItem("WLAN",
                                    R.drawable.menu_test_wlan,
                                    Constants.HARDWARE_ID_WLAN,
                                    Constants.HARDWARE_TEST_STATUS_WAITING, ""));
                        }
                        break;
                    case 13:
                        if (Util.hasFingerPrinter())
                        {
                            list.add(new ModelHardwareTestItem("指纹",
                                    R.drawable.menu_test_finger,
                                    Constants.HARDWARE_ID_FINGER,
                                    Constants.HARDWARE_TEST_STATUS_WAITING, ""));
                        }
                        break;
                    case 14:
                        if (Util.hasDeNoise())
                        {
                            list.add(new ModelHardwareTestItem("降噪话筒",
                                    R.drawable.menu_test_mic,
                                    Constants.HARDWARE_ID_DE_NOISE,
                                    Constants.HARDWARE_TEST_STATUS_WAITING, ""));
                        }
                        break;
                    default:
                        break;
                }
            }
            modelTest.setTestList(list);
            testAction = new OneKeyTestAction(modelTest, this, flag);

        }
        else
        {
            // A null items array leaves the list empty, so getTestNumber has nothing to count and
            // no start button is offered.
            modelTest.setTestList(list);
            testAction = new OneKeyTestAction(modelTest, this, flag);
        }
    }

    /**
     * Builds the full list in a fixed order that differs from the partial list. Here the de-noise
     * mic follows the mic, and fingerprint comes before WLAN. Speaker, mic, vibrator, display,
     * touch panel, battery and g-sensor are added unconditionally, so the list has at least seven
     * items. The other items depend on the Util checks.
     */
    private void initTestList()
    {
        ModelOneKeyHardwareTest modelTest = new ModelOneKeyHardwareTest();
        List<ModelHardwareTestItem> list = new ArrayList<ModelHardwareTestItem>();
        list.add(new ModelHardwareTestItem("喇叭",
                R.drawable.menu_test_speaker,
                Constants.HARDWARE_ID_SPEAKER,
                Constants.HARDWARE_TEST_STATUS_WAITING, ""));
        if (Util.hasReceiver(this))
        {
            list.add(new ModelHardwareTestItem("听筒",
                    R.drawable.menu_test_receiver,
                    Constants.HARDWARE_ID_RECEIVER, Constants.HARDWARE_TEST_STATUS_WAITING,
                    ""));
        }
        // Both branches add HARDWARE_ID_MIC; only the label changes, to "主话筒" when
        // Util.hasDoubleMic is true.
        if (Util.hasDoubleMic())
        {
            list.add(new ModelHardwareTestItem("主话筒",
                    R.drawable.menu_test_mic,
                    Constants.HARDWARE_ID_MIC,
                    Constants.HARDWARE_TEST_STATUS_WAITING, ""));
        }
        else
       {
            list.add(new ModelHardwareTestItem("话筒",
                    R.drawable.menu_test_mic,
                    Constants.HARDWARE_ID_MIC,
                    Constants.HARDWARE_TEST_STATUS_WAITING, ""));
        }
        if (Util.hasDeNoise())
        {
            list.add(new ModelHardwareTestItem("降噪话筒",
                    R.drawable.menu_test_mic,
                    Constants.HARDWARE_ID_DE_NOISE,
                    Constants.HARDWARE_TEST_STATUS_WAITING, ""));
        }

        list.add(new ModelHardwareTestItem("振动器",
                R.drawable.menu_test_vibrator,
                Constants.HARDWARE_ID_VIBRATOR,
                Constants.HARDWARE_TEST_STATUS_WAITING, ""));
        if (Util.hasBackCamera())
        {
            list.add(new ModelHardwareTestItem("后置摄像头",
                    R.drawable.menu_test_back_camera,
                    Constants.HARDWARE_ID_BACK_CAMERA, Constants.HARDWARE_TEST_STATUS_WAITING,
                    ""));
        }
        if (Util.hasFormCamera())
        {
            list.add(new ModelHardwareTestItem("前置摄像头",
                    R.drawable.menu_test_form_camera,
                    Constants.HARDWARE_ID_FORMER_CAMERA, Constants.HARDWARE_TEST_STATUS_WAITING,
                    ""));
        }
        list.add(new ModelHardwareTestItem("显示屏",
                R.drawable.menu_test_lcd,
                Constants.HARDWARE_ID_LCD,
                Constants.HARDWARE_TEST_STATUS_WAITING, ""));
        list.add(new ModelHardwareTestItem("触摸屏",
                R.drawable.menu_test_touch_panel,
                Constants.HARDWARE_ID_TOUCH_PANEL,
                Constants.HARDWARE_TEST_STATUS_WAITING, ""));
        list.add(new ModelHardwareTestItem("电池充电",
                R.drawable.menu_test_battery,
                Constants.HARDWARE_ID_BATTERY_CHARGE,
                Constants.HARDWARE_TEST_STATUS_WAITING, ""));
        if (Util.hasProximitySensor(this))
        {
            list.add(new ModelHardwareTestItem("距离感应器",
                    R.drawable.menu_test_proximity,
                    Constants.HARDWARE_ID_PROXIMITY_SENSOR, Constants.HARDWARE_TEST_STATUS_WAITING, ""));
        }
        list.add(new ModelHardwareTestItem("重力感应器",
                R.drawable.menu_test_g_sensor,
                Constants.HARDWARE_ID_G_SENSOR,
                Constants.HARDWARE_TEST_STATUS_WAITING, ""));
        if (Util.hasFingerPrinter())
        {
            list.add(new ModelHardwareTestItem("指纹",
                    R.drawable.menu_test_finger,
                    Constants.HARDWARE_ID_FINGER,
                    Constants.HARDWARE_TEST_STATUS_WAITING, ""));
        }
        // Same rule as the partial list: WLAN appears only while Util.isWifiConnected returns
        // true.
        if (Util.isWifiConnected(this))
        {
            list.add(new ModelHardwareTestItem("WLAN",
                    R.drawable.menu_test_wlan,
                    Constants.HARDWARE_ID_WLAN,
                    Constants.HARDWARE_TEST_STATUS_WAITING, ""));
        }
        modelTest.setTestList(list);
        testAction = new OneKeyTestAction(modelTest, this, flag);
    }

    //更新数据
    public void updateTestStatus()
    {
        // A new adapter is set instead of notifying the old one, so every row is redrawn from the
        // model's current statuses.
        adapter = new HardwareOneKeyTestAdapter(this, testAction.getOneKeyTest());
        lv.setAdapter(adapter);

        // Finished once the current index is at or past the count. Example: with 5 items, an index
        // of 0 through 4 shows the item being tested, and 5 or more shows completion and generates
        // the report.
        if (testAction.getOneKeyTest().getCurrentTestIndex() >= testAction.getOneKeyTest()
                .getTestNumber())
        {
            tv_status.setText("检测完成");
            // 生成报告
            testAction.generateReport();
            if(flag == 2)
            {
                // Flag 2 reports completion to the server after the report is generated.
                Util.sendTestOverByServer();
            }
        }
        else
        {
            // Shows the name of the item the model currently points at.
            tv_status.setText("正在检测:"
                    + testAction.getOneKeyTest().getCurrentTestItem().getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result code 0 leaves the current item untouched and does not advance. Code 4 closes the
        // page. Every other code records a result, sets status FINISHED and starts the next test. Codes
        // without a case,
        // including RESULT_OK (-1), count as "正常". requestCode is ignored, so every result applies
        // to the current item.
        if (resultCode != 0)
        {
            String result = "正常";
            switch (resultCode)
            {
                case Constants.HARDWARE_TEST_FAIL:
                    result = "有问题";
                    break;
                case Constants.HARDWARE_TEST_NOT_FINISH:
                    result = "检测失败";
                    break;
                case 4:
                    finish();
                    return;
                case 5:
                    result = "检测中断";
                    break;
                default:
                    break;
            }
            // The result and FINISHED status are written to the current item before runNextTest,
            // so the next step sees this item as completed.
            testAction.getOneKeyTest().getCurrentTestItem().setResult(result);
            testAction.getOneKeyTest().getCurrentTestItem().setStatus(Constants.HARDWARE_TEST_STATUS_FINISHED);
            testAction.runNextTest(this);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean retValue = false;
        // SDK_INT below 5 means the platform predates the framework's own onBackPressed dispatch.
        // There a first back press calls onBackPressed directly and returns false. Every other key
        // and platform goes to super.
        if (event.getRepeatCount() == 0 && Build.VERSION.SDK_INT < 5
                && keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
        }
        else
        {
            retValue = super.onKeyDown(keyCode, event);
        }
        return retValue;
    }

    /**
     * Only finishes, so unlike the prompt's exit button it never calls Util.sendTestOverByServer
     * for flag 2.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }
}
