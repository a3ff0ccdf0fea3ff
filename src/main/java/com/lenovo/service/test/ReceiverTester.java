/*
 * Runs the earpiece test by switching audio into a call mode, playing a bundled sound through the
 * voice-call stream at full volume, then asking the user whether they heard it. The flow starts in
 * start(), which shows a play/cancel dialog. Play calls playSoundWithReceiver(); its player
 * callbacks lead to showResultChooser(), which either records the answer in the one-key sequence
 * or calls showResult() and saveRecord(). currentVolume is captured in start() and restored by
 * recoverMusicMode(), the completion callback and onAudioFocusChange. For a one-key run,
 * setOneKeyTest and setOneKeyTestAction must be called before start(), because start() and the
 * result dialog read them.
 */
package com.lenovo.service.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.lenovo.service.ActivityStationLBS32;
import com.lenovo.service.R;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.Util;
import com.lenovo.service.view.DialogForTowButton;

/**
 * 听筒检测
 */
@SuppressLint("NewApi")
public class ReceiverTester implements HardwareTester, OnAudioFocusChangeListener {
    /**
     * Created anew each time Play is tapped, then released on completion, on cancel, on an
     * incoming call or on focus loss.
     */
    private MediaPlayer mediaPlayer;
    private Activity activity;
    private AudioManager audioManager;
    /**
     * Maximum index of the voice-call stream, read in start() and applied in onPrepared so the
     * sound plays as loud as the stream allows.
     */
    private int maxVolume;
    /**
     * The user's voice-call volume before the test, captured in start() before any change so every
     * teardown path can put it back.
     */
    private int currentVolume;
    /**
     * Set by showResult to "正常" or "有问题", then read by saveRecord; it stays null until a
     * standalone result is shown.
     */
    private String testResult;
    private static final String TEST_NAME = "听筒检测";
    /**
     * Starts as TEST_NAME; in a one-key run start() puts the step number in front of it.
     */
    private String title;
    /**
     * When this is 2, each step is also reported through Util.sendOverByServer or
     * Util.sendFlag3ByServer; any other value skips that reporting.
     */
    private int flag;

    //单项检测跟一项任务检测
    private boolean isOneKeyTest;

    /**
     * The shared one-key sequence that receives the result and runs the next test; it is needed
     * only when isOneKeyTest is true.
     */
    private OneKeyTestAction oneKeyTestAction;
    /**
     * The "playing" spinner; created in playSoundWithReceiver and closed through
     * dismissProgressDialog from several callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * The mode AudioManager reports after start() calls setMode, read back rather than assumed.
     */
    private int audioMode;
    protected SoundPool pool;


    /**
     * Stores the activity and flag and looks up AudioManager; the audio state is not changed until
     * start().
     */
    public ReceiverTester(Activity activity, int flag) {
        this.activity = activity;
        this.audioManager = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        this.flag=flag;
        title = TEST_NAME;
    }

    //安全关闭进度对话框
    private void dismissProgressDialog(){
        // Any exception from dismiss is caught and printed, so a callback that calls this still
        // runs its later steps.
        try {
            if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
    	// With airplane mode on, the test cannot run; a one-key run reports when flag is 2 and
    	// finishes the activity, which ends the whole sequence.
    	if (Util.IsAirModeOn(activity)) {
            Util.showAlertDialogForOneButton(
                    activity, "提示", "请先退出飞行模式或离线模式！", "确定");
            if(isOneKeyTest){
                if(flag==2)Util.sendOverByServer(2, 2, 0,1);
                activity.finish();
            }
        } else if (audioManager.isMusicActive()) {
            Util.showAlertDialogForOneButton(
                    activity, "提示", activity.getString(R.string.music_video_tips), "确定");
            if(isOneKeyTest){
                if(flag==2)Util.sendOverByServer(2, 2, 0,1);
                activity.finish();
            }
        }else{

            // Read before setMode below, so recoverMusicMode restores the level the user had.
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            // 保证听筒是通话模式
            if (Build.VERSION.SDK_INT > 18) {
                if (Util.GET_PHONE_MODEL().toUpperCase().contains("X3")) {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
            }else{
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
            audioMode=audioManager.getMode();

            if (isOneKeyTest) {
                // For example, a current index of 2 gives the title "3. 听筒检测".
                title = (getOneKeyTestAction().getOneKeyTest().getCurrentTestIndex() + 1) + ". " + title;
            }

            Log.e("receiver test", "mode in call");
            //弹出播放对话框
            CharSequence testMsg = activity.getResources().getText(R.string.receiver_test_msg);
            DialogForTowButton builder = new DialogForTowButton(activity);
            final AlertDialog dialog = builder.getDialog();
            // Not cancelable, so the user has to pick Play or Cancel and the audio mode set above
            // is not left in place by a back press.
            dialog.setCancelable(false);
            builder.setTitle(title)
                    .setMessage(testMsg);

            builder.setPositiveButton("播放", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Playback is skipped if the activity is already closing, because the progress
                    // dialog needs a live window.
                    if(!activity.isFinishing()) {
                        playSoundWithReceiver();
                        if(flag==2)Util.sendFlag3ByServer(2, 2, 2,1);
                    }
                }
            });
            builder.setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Restoring the mode can throw SecurityException; the handler shows a hint not
                    // to use a Bluetooth headset during the test.
                    try {
                        recoverMusicMode();
                    } catch (SecurityException e) {
                        dismissProgressDialog();
                        Util.showAlertDialogForOneButton(
                                activity, "提示", "检测过程中请勿使用蓝牙耳机！", "确定");
                    }
                    // In a one-key run, cancelling ends the sequence: it reports when flag is 2,
                    // then finishes the activity.
                    if(isOneKeyTest){
                        if(flag==2)Util.sendOverByServer(2, 2, 3,0);
                        activity.finish();
                    }
                }
            });
        }
    }

    private void playSoundWithReceiver(int index) {
        progressDialog = ProgressDialog.show(activity,
                null, "正在播放铃声...", true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    activity.unregisterReceiver(phoneReceiver);
                    recoverMusicMode();
                    //点击取消则终止这一项
                    if (isOneKeyTest) {
                        activity.finish();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        pool = new SoundPool(10,audioMode,5);
        final int sourceid = pool.load(activity, R.raw.morning, 0);
        Log.e("receiver test", "play sound");
        try {
           pool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
                
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                        int status) {
                    
                        try {
                            //注册广播接受者
                            IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
                            activity.registerReceiver(phoneReceiver, filter);
                            pool.play(sourceid, 1, 1, 0, 0, 1.0f);
                            
                            dismissProgressDialog();
                            showResultChooser();

                            Log.v("**player**", "done");
                        } catch (IllegalArgumentException e) {
                            dismissProgressDialog();
                            Util.showAlertDialogForOneButton(
                                    activity,
                                    "提示",
                                    "启动失败，请重试！",
                                    "确定");
                        } catch (SecurityException e) {
                            dismissProgressDialog();
                            Util.showAlertDialogForOneButton(
                                    activity,
                                    "提示",
                                    "检测过程中请勿使用蓝牙耳机！",
                                    "确定");
                        }
                   
                }
            });
        }catch (SecurityException e){
            dismissProgressDialog();
            audioManager.setMode(AudioManager.MODE_NORMAL);
            Util.showAlertDialogForOneButton(
                    activity,
                    "提示",
                    "检测过程中请勿使用蓝牙耳机！",
                    "确定");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows a cancelable spinner, creates the player from R.raw.morning and leaves the rest to
     * callbacks: onPrepared raises the volume and starts the sound, and onCompletion tears down
     * and asks for the result.
     */
    private void playSoundWithReceiver() {
        Log.e("receiver test", "play sound");
        try{
        progressDialog = ProgressDialog.show(activity, null, "正在播放铃声...", true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back-press cancel undoes what onPrepared set up: it stops and releases the player,
        // unregisters the call receiver, restores volume and mode, and gives up focus.
        // IllegalStateException from any of these is caught and printed.
        progressDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    activity.unregisterReceiver(phoneReceiver);
                    recoverMusicMode();
                    audioManager.abandonAudioFocus(ReceiverTester.this);
                    //点击取消则终止这一项
                    if (isOneKeyTest) {
                        activity.finish();
                    }
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }
        });

        mediaPlayer = MediaPlayer.create(activity, R.raw.morning);
        // Plays once, so onCompletion fires a single time and moves the test on to the result
        // question.
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer mp) {
                try {
                    //注册广播接受者
                    IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
                    // Registered before playback starts so that an incoming call can stop the
                    // sound at any time during it.
                    activity.registerReceiver(phoneReceiver, filter);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
                    // Transient focus is requested on the voice-call stream; onAudioFocusChange
                    // reacts to later gain or loss.
                    audioManager.requestAudioFocus(ReceiverTester.this, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                    // mp.start() is called from a new background thread rather than inside this
                    // callback.
                    new Thread(){
                        public void run() {
                            super.run();
                            mp.start();
                        };
                    }.start();

                } catch (IllegalArgumentException e) {
                    dismissProgressDialog();
                    Util.showAlertDialogForOneButton(
                            activity,
                            "提示",
                            "启动失败，请重试！",
                            "确定");
                } catch (SecurityException e) {
                    dismissProgressDialog();
                    Util.showAlertDialogForOneButton(
                            activity,
                            "提示",
                            "检测过程中请勿使用蓝牙耳机！",
                            "确定");
                }
            }
        });

        // Runs after the single play-through: closes the spinner, asks the user, then unregisters
        // the receiver, releases the player, and restores volume, mode and focus.
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                dismissProgressDialog();
                showResultChooser();
                activity.unregisterReceiver(phoneReceiver);
                mp.release();

                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume, 0);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.abandonAudioFocus(ReceiverTester.this);

                Log.v("**player**", "done");
            }
        });
        }catch (SecurityException e){
            // A SecurityException while setting up resets the mode to normal and shows the
            // Bluetooth headset hint.
            dismissProgressDialog();
            audioManager.setMode(AudioManager.MODE_NORMAL);
            Util.showAlertDialogForOneButton(
                    activity,
                    "提示",
                    "检测过程中请勿使用蓝牙耳机！",
                    "确定");
        }catch (Exception e) {
            // Any other failure is printed; the spinner is closed and volume and mode are restored
            // so the phone is not left in call mode.
            e.printStackTrace();
            dismissProgressDialog();
            recoverMusicMode();
        }
    }

    
    //电话广播 监听
    private BroadcastReceiver phoneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Service.TELEPHONY_SERVICE);
            // Reads the live call state from TelephonyManager instead of the intent extras.
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING: //来电
                    // An incoming call tears the test down in the same order as cancel: spinner,
                    // receiver, volume and mode, focus, then the player.
                    dismissProgressDialog();
                    context.unregisterReceiver(phoneReceiver);
                    recoverMusicMode();
                    audioManager.abandonAudioFocus(ReceiverTester.this);
                    // The toast appears only when stop or release throws, for example when the
                    // player has already been released.
                    try {
                         //停止播放音乐
                         mediaPlayer.stop();
                         mediaPlayer.release();
                    } catch (Exception e) {
                        Toast.makeText(activity,
                                "来电打断，请结束来电后再进行检测",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };
    
    /**显示选择结果对话框*/
    private void showResultChooser() {
        // Skipped when the activity is finishing, since a dialog cannot be shown on a closing
        // window.
        if (!activity.isFinishing()) {
            DialogForTowButton builder = new DialogForTowButton(activity);
            final AlertDialog dialog = builder.getDialog();
            dialog.setCancelable(false);
            builder.setTitle(title)
                    .setMessage(
                            "是否听到播放的铃声？");
            builder.setPositiveButton("是", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // A one-key run stores "正常" under HARDWARE_ID_RECEIVER, reports when flag is 2
                    // and moves on to the next test; a standalone run sends a tracking event and
                    // shows the result.
                    if (isOneKeyTest) {
                        getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_RECEIVER, "正常");
                        if(flag==2) Util.sendFlag3ByServer(2, 2, 1,1);
                        getOneKeyTestAction().runNextTest(activity);
                    } else {
                        Util.SendTrack(activity, "receiver_test", Util.GET_PHONE_MODEL() + " success");
                        showResult(true);
                    }
                }
            });
            builder.setNegativeButton("否", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The "no" answer takes the same path with "有问题" and the fail variants of the
                    // report and tracking event.
                    if (isOneKeyTest) {
                        getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_RECEIVER, "有问题");
                        if(flag==2) Util.sendFlag3ByServer(2, 2, 0,0);
                        getOneKeyTestAction().runNextTest(activity);
                    } else {
                        Util.SendTrack(activity, "receiver_test", Util.GET_PHONE_MODEL() + " fail");
                        showResult(false);
                    }
                }
            });
        }
    }
    
    /**显示检测结果*/
    private void showResult(boolean isOK) {
        // Sets both the message and testResult from isOK, then saves the record before any dialog
        // is built.
        String result = "您的听筒没有问题！";
        testResult = "正常";
        if (!isOK) {
            result = "您的听筒有问题，请至维修站进一步检测维修！";
            testResult = "有问题";
        }
        saveRecord();

        DialogForTowButton builder = new DialogForTowButton(activity);
        final AlertDialog dialog = builder.getDialog();
        dialog.setCancelable(false);
        // A pass shows Confirm and Retry; a fail makes the neutral button visible to offer Service
        // Network, Retry and Close.
        if (isOK) {
            builder.setTitle(title)
                    .setMessage(
                            result);
            builder.setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("再测一次", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Retry calls start() again, so the airplane and music checks, the volume
                    // capture and the mode switch all run again.
                    start();
                }
            });

            return;
        } else {
            builder.setNeutralButtonVisible();
            builder.setTitle(title)
                    .setMessage(result);
            builder.setPositiveButton("服务网点", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The service-network screen opens only if Util.checkNetWorkForTowButton
                    // returns true.
                    if (Util.checkNetWorkForTowButton(activity)) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ActivityStationLBS32.class);
                        activity.startActivity(intent);
                    }
                }
            });
            builder.setNeutralButton("再测一次", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    start();
                }
            });

            builder.setNegativeButton("关闭", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return;
        }
    }

    @Override
    public void saveRecord() {
        // Sends the result as a "receiver_test" tracking event through Util.SendTrack.
        Util.SendTrack(activity, "receiver_test", testResult);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Regaining full focus raises the voice-call stream back to its maximum.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Permanent loss runs the same teardown as completion but without the result question;
            // other focus values change nothing.
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume, 0);
            activity.unregisterReceiver(phoneReceiver);
            mediaPlayer.stop();
            mediaPlayer.release();
            progressDialog.dismiss();
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.abandonAudioFocus(this);
        }
    }

    private void recoverMusicMode() {
        // Restores only volume and mode; each caller handles the receiver, the player and audio
        // focus itself.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume, 0);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public boolean isOneKeyTest() {
        return isOneKeyTest;
    }

    @Override
    public void setOneKeyTest(boolean oneKeyTest) {
        isOneKeyTest = oneKeyTest;
    }

    @Override
    public OneKeyTestAction getOneKeyTestAction() {
        return oneKeyTestAction;
    }

    @Override
    public void setOneKeyTestAction(OneKeyTestAction oneKeyTestAction) {
        this.oneKeyTestAction = oneKeyTestAction;
    }
}
