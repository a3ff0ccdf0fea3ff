/*
 * Runs an interactive fingerprint-sensor check through FingerprintManager. start() either asks the
 * user to enroll a fingerprint first, or starts authentication with a fresh CancellationSignal and
 * shows a dialog. In that dialog CallBackFingerTest recolors the fingerprint image on each success
 * or failure. The user then judges the outcome with the quit or agree button. In one-key mode the
 * verdict is stored on the OneKeyTestAction and the next test runs; otherwise showResult records
 * it and offers a retry that calls authenticate() and start() again. The dialog buttons and the
 * cancel listener cancel the shared signal so the sensor stops listening.
 */
package com.lenovo.service.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.R;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.Util;
import com.lenovo.service.view.DialogForTowButton;

import java.lang.ref.WeakReference;

public class FingerTest implements HardwareTester {
    private static final String TEST_NAME = "指纹检测";
    private Activity activity;
    private FingerprintManager manager;
    /**
     * Replaced each time authentication starts. Cancelling the current instance ends the
     * authentication tied to it.
     */
    private CancellationSignal fingerTestCancel;
    private CallBackFingerTest callBackFingerTest;
    /**
     * Set to true once the callback reports a success or failure. It decides whether the lockout
     * toast appears, and the retry buttons reset it.
     */
    private boolean hasCheck = false;
    /**
     * Reset to false by start(). authenticate() starts listening only while it is false.
     */
    private boolean isResultShow = false;
    private ImageButton btn_finger;
    private TextView tv_quit, tv_agree;
    private View alertLayout;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    /**
     * In one-key mode, start() prefixes it with the test's position.
     */
    private String title;
    private int flag;
    private String testResult;
    private boolean isOneKeyTest;
    private OneKeyTestAction oneKeyTestAction;
    private HandlerFingerTest handler;

    /**
     * The initial CancellationSignal exists so that start() has a signal to cancel on its first
     * call.
     */
    public FingerTest(Activity activity, int flag) {
        this.activity = activity;
        manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        handler = new HandlerFingerTest(this);
        fingerTestCancel = new CancellationSignal();
        this.flag = flag;
        title = TEST_NAME;
    }

    @Override
    public void start() {
        isResultShow = false;
        // With no enrolled fingerprint only one button is shown, via setButtonGoneTow. Outside
        // one-key mode it just dismisses; in one-key mode it also stores "检测中断" and runs the next
        // test.
        if (!manager.hasEnrolledFingerprints()) {
            final DialogForTowButton buil = new DialogForTowButton(activity);
            buil.setTitle(TEST_NAME);
            buil.setMessage("请先在设置里录入指纹再检测");
            buil.setButtonGoneTow();
            final AlertDialog dialog = buil.getDialog();
            buil.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if(isOneKeyTest){
                        getOneKeyTestAction().setTestResult(
                                Constants.HARDWARE_ID_FINGER,
                                "检测中断");
                        if (flag == 2) {
                            // Report sent with the arguments (2, 13, 0, 1) when flag is 2.
                            Util.sendFlag3ByServer(2, 13, 0, 1);
                        }
                        getOneKeyTestAction().runNextTest(activity);
                    }
                }
            });
        } else {
            // Ends any previous authentication before replacing the signal, so each start begins
            // one fresh authentication with a new callback.
            fingerTestCancel.cancel();
            fingerTestCancel = new CancellationSignal();
            manager.authenticate(null, fingerTestCancel, 0, new CallBackFingerTest(), null);
            if (isOneKeyTest) {
                // getCurrentTestIndex is zero-based, so index 0 gives "1. 指纹检测".
                title = (getOneKeyTestAction().getOneKeyTest()
                        .getCurrentTestIndex() + 1) + ". " + title;
            }
            alertLayout = activity.getLayoutInflater().inflate(
                    R.layout.hardware_test_finger, null, false);
            btn_finger = (ImageButton) alertLayout.findViewById(R.id.btn_finger);
            tv_quit = (TextView) alertLayout.findViewById(R.id.dialog_quit);
            tv_agree = (TextView) alertLayout.findViewById(R.id.dialog_agree);
            builder = Util.getDialogByApiLevel(activity);
            builder.setView(alertLayout);
            dialog = builder.create();
            // Cancelling the dialog stops authentication, but this path records no verdict.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    fingerTestCancel.cancel();
                }
            });
            dialog.show();

            // Quit stands for a faulty sensor and agree for a working one. Both dismiss and cancel
            // before reporting.
            tv_quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    fingerTestCancel.cancel();
                    if (isOneKeyTest) {
                        getOneKeyTestAction().setTestResult(
                                Constants.HARDWARE_ID_FINGER,
                                "有问题");
                        if (flag == 2) {
                            // Report arguments are (2, 13, 0, 0) here and (2, 13, 1, 1) for the
                            // agree button.
                            Util.sendFlag3ByServer(2, 13, 0, 0);
                        }
                        getOneKeyTestAction().runNextTest(activity);
                    } else {
                        showResult(false);
                    }
                }
            });
            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    fingerTestCancel.cancel();
                    if (isOneKeyTest) {
                        getOneKeyTestAction().setTestResult(
                                Constants.HARDWARE_ID_FINGER,
                                "正常");
                        if (flag == 2) {
                            Util.sendFlag3ByServer(2, 13, 1, 1);
                        }
                        getOneKeyTestAction().runNextTest(activity);
                    } else {
                        showResult(true);
                    }
                }
            });
        }
    }

    /**
     * Stops listening first, then sets the message and testResult and saves the record. On success
     * the dialog offers confirm and retry. On failure setNeutralButtonVisible adds a third button,
     * so it offers service station, retry and close.
     */
    private void showResult(boolean isOK) {
        cancel();
        String result = "您的指纹传感器没有问题！";
        testResult = "正常";
        if (!isOK) {
            result = "您的指纹传感器识别失败，请确认手指是否干燥，传感器是否有杂质覆盖，请排除干扰因素后再检测，如若识别失败，请至维修站进一步检测维修！";
            testResult = "有问题";
        }
        saveRecord();
        final DialogForTowButton builder = new DialogForTowButton(activity);
        final AlertDialog resultDialog = builder.getDialog();
        resultDialog.setCancelable(false);
        if (isOK) {
            builder.setTitle(TEST_NAME).setMessage(result);
            builder.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resultDialog.dismiss();
                    fingerTestCancel.cancel();
                }
            });
            builder.setNegativeButton("再测一次", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resultDialog.dismiss();
                    // Clearing hasCheck means the lockout toast appears again only after a new
                    // attempt. start() then rebuilds the test dialog.
                    authenticate();
                    hasCheck = false;
                    start();
                }
            });
        } else {
            builder.setNeutralButtonVisible();
            builder.setTitle(TEST_NAME).setMessage(result);
            builder.setPositiveButton("服务网点",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            resultDialog.dismiss();
                            fingerTestCancel.cancel();
                            // Opens the service-station screen after the sensor stops listening.
                            Util.startActivityStationLBS(activity);

                        }
                    });
            builder.setNeutralButton("再测一次", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resultDialog.dismiss();
                    hasCheck = false;
                    authenticate();
                    start();
                }
            });
            builder.setNegativeButton("关闭",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resultDialog.dismiss();
                            fingerTestCancel.cancel();
                        }
                    });
        }
    }

    @Override
    public void saveRecord() {
        Util.SendTrack(activity, "finger_test", testResult);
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

    public FingerprintManager getFingerprintManager() {
        return manager;
    }

    public HandlerFingerTest getHandler() {
        return handler;
    }

    public CallBackFingerTest getCallBackFingerTest() {
        return callBackFingerTest;
    }

    /**
     * Cancels only when Util reports fingerprint hardware and a fingerprint is enrolled; otherwise
     * it does nothing.
     */
    public void cancel(){
        if (Util.hasFingerPrinter() && manager.hasEnrolledFingerprints()) {
            fingerTestCancel.cancel();
        }
    }

    /**
     * Uses the same hardware and enrollment guard as cancel(), plus isResultShow, then starts
     * listening with a fresh signal and a new callback.
     */
    public void authenticate() {
        if (Util.hasFingerPrinter() && manager.hasEnrolledFingerprints()) {
            if (!isResultShow) {
                fingerTestCancel = new CancellationSignal();
                manager.authenticate(null, fingerTestCancel, 0, new CallBackFingerTest(), null);
            }
        }
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the FingerTest, and
     * through it the Activity, strongly reachable.
     */
    private static class HandlerFingerTest extends Handler {
        WeakReference<FingerTest> mFingerTest;

        public HandlerFingerTest(FingerTest fingerTest) {
            super();
            mFingerTest = new WeakReference<FingerTest>(fingerTest);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("FingerTest", "handleMessage: 重启指纹模块");
            FingerTest fingerTest = mFingerTest.get();
            fingerTest.getFingerprintManager().authenticate(null, null, 0, fingerTest.getCallBackFingerTest(), fingerTest.getHandler());
        }

    }

    /**
     * An inner class, so it can update hasCheck, btn_finger and activity on the enclosing test.
     */
    public class CallBackFingerTest extends FingerprintManager.AuthenticationCallback {
        private static final String TAG = "MyCallBack";

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Cancellation errors are ignored because this class's own cancel calls produce them.
            // Other errors are logged, and the toast appears only after at least one attempt.
            switch (errMsgId) {
                case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                    break;
                default:
                    if (hasCheck) {
                        Toast.makeText(activity, "失败次数过多，请隔30秒后重试", Toast.LENGTH_SHORT).show();
                    }
                    Log.d(TAG, "onAuthenticationError: " + errString);
                    break;
            }
        }

        @Override
        public void onAuthenticationFailed() {
            // Marks that an attempt happened and shows the failed image; the verdict is still left
            // to the user's button choice.
            hasCheck = true;
            btn_finger.setBackgroundResource(R.drawable.drawable_finger_failed);
            Log.d(TAG, "onAuthenticationFailed: 识别失败");
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            // Help messages are only logged, never shown to the user.
            Log.d(TAG, "onAuthenticationHelp: " + helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            // Shows the success image; as with failure, the test is not ended automatically.
            hasCheck = true;
            btn_finger.setBackgroundResource(R.drawable.drawable_finger_success);
            Log.d(TAG, "onAuthenticationSucceeded: 识别成功");
        }

    }

}
