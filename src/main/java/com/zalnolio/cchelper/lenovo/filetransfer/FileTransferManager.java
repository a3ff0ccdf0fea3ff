/*
 * Coordinates one file-transfer session. connectToHost or connectToPeer opens a shared Channel,
 * registers this object as its listener, starts a ReceiveThread on it and hands it to
 * TransferManager for incoming data and to TransferManager2 for outgoing files. Callbacks that
 * need the user or the timer become Handler messages, so dialogs, toasts and timer changes all run
 * on the handler's thread. Data, browse and cancel callbacks are handled directly on the caller's
 * thread. resetTransfer tears down the timer, thread, channel and both managers, and init must
 * supply the Context before any of this.
 */
package com.zalnolio.cchelper.lenovo.filetransfer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.zalnolio.cchelper.lenovo.OperationMap;
import com.zalnolio.cchelper.lenovo.ResourceIds;
import com.zalnolio.cchelper.lenovo.TimerScheduler;
import com.zalnolio.cchelper.lenovo.event.ReplyPacket;
import com.zalnolio.cchelper.lenovo.util.HelperUtils;
import com.zalnolio.cchelper.lenovo.util.ToastUtils;
import com.zalnolio.cchelper.lenovo.util.UuidUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * FileTransferManager class is the wrapper for transfer tasks
 */
@TargetApi(11)
public class FileTransferManager implements Channel.Listener {

    /**
     * Created lazily under the class lock in getInstance. The protected constructor leaves every
     * field empty until init.
     */
    private static FileTransferManager instance;

    private Context mContext;

    private TimerScheduler timer;
    /**
     * Replaced on every successful connect. The previous thread only gets a stop request, so it
     * ends after its current poll.
     */
    private PollingThread receiveThread;
    private Channel channel;
    /**
     * Holds the list from the last upload dialog shown. sendFileList and sendFileListFor read it
     * when the user agrees, so a newer request replaces what an older, dismissed dialog would have
     * sent.
     */
    private List<String> fileList;

    private Dialog uploadDialog;
    private Dialog downloadDialog;

    /**
     * Set by connectToPeer and reused by onPeerLoginSucceeded and by the retry in
     * onPeerLoginResult, rather than taken from the callback's own puuid.
     */
    private String puuid;
    /**
     * A fresh value for each connectToPeer call and for each retry after login result 2.
     */
    private String muuid;

    protected FileTransferManager() {

    }

    public static FileTransferManager getInstance() {
        synchronized (FileTransferManager.class) {
            if (instance == null) {
                instance = new FileTransferManager();
            }
            return instance;
        }
    }

    /**
     * Must run before either connect method. The context is used by sendLogin and by every dialog
     * and toast. On each tick the timer disconnects the current channel, if there is one. The
     * timer only runs between postStartTimer and postCancelTimer.
     */
    public void init(Context context) {
        mContext = context;

        timer = new TimerScheduler(60000L, 60000L);
        timer.setListener(new TimerScheduler.TickListener() {
            public void onTick() {
                if (channel != null) {
                    channel.disconnect();
                }
            }
        });
    }

    /**
     * Returns false for an empty host, or when openServerLink or sendLogin fails. The channel is
     * created once, registered with this as its listener, and reused by later calls.
     */
    public boolean connectToHost(final String host) {
        if (!TextUtils.isEmpty(host)) {
            Log.d("ccdev", "startFileTransferConnect<" + host + ">:");

            // Created once and kept across connects. Only resetTransfer drops it, after which the
            // next connect builds a new client.
            if (channel == null) {
                channel = new FileTransferClient();
                channel.setListener(this);
            }

            // An already connected channel skips openServerLink and sendLogin because of short-circuit
            // evaluation.
            if (channel.isConnected() ||
                    (channel.openServerLink(host) && channel.sendLogin(mContext))) {
                // Only a live thread with no pending stop request is asked to stop. A replacement
                // thread is created in every case.
                if (receiveThread != null && receiveThread.isAlive()
                        && !receiveThread.isStopRequested()) {
                    receiveThread.requestStop();
                }
                receiveThread = new ReceiveThread(channel);
                // Clearing the browse path and both managers keeps receives and sends from an
                // earlier session from continuing on this one.
                FileBrowser.getInstance().clearPath();
                TransferManager.getInstance().clearAll();
                TransferManager.getInstance().setChannel(channel);
                TransferManager2.getInstance().stopAll();
                TransferManager2.getInstance().setChannel(channel);
                receiveThread.start();
                return true;
            }
        }
        return false;
    }

    public boolean connectToPeer(final String puuid, final String host, final int port) {
        // The host must be a literal IPv4 address and the puuid must be non-empty. The port is
        // passed on unchecked.
        if (!TextUtils.isEmpty(host) && HelperUtils.isValidIpv4(host) && !TextUtils.isEmpty(puuid)) {
            this.puuid = puuid;
            this.muuid = UuidUtils.generateUuid();
            Log.d("ccdev", "startFileTransferConnect<" + host + ":" + port + " puuid="
                    + puuid + " muuid=" + muuid + ">");
            if (channel == null) {
                channel = new FileTransferClient();
                channel.setListener(this);
            }

            // An already connected channel skips openPeerLink and sendPeerLogin.
            if (channel.isConnected() ||
                    (channel.openPeerLink(host, port)
                            && channel.sendPeerLogin(this.puuid, muuid))) {
                if (receiveThread != null && receiveThread.isAlive()
                        && !receiveThread.isStopRequested()) {
                    receiveThread.requestStop();
                }

                receiveThread = new ReceiveThread(channel);
                FileBrowser.getInstance().clearPath();
                TransferManager.getInstance().clearAll();
                TransferManager.getInstance().setChannel(channel);

                TransferManager2.getInstance().stopAll();
                TransferManager2.getInstance().setChannel(channel);
                receiveThread.start();
                return true;
            }
        }
        return false;
    }

    /**
     * Cancelling the timer is only posted, so it happens later on the handler thread, while the
     * rest runs immediately. The receive thread is asked to stop before the channel is released.
     * TransferManager2 loses its channel before its tasks are stopped, so tasks that finish
     * meanwhile find a null channel and send no status.
     */
    public void resetTransfer() {
        // Stop timer
        postCancelTimer();

        if (receiveThread != null && receiveThread.isAlive()
                && !receiveThread.isStopRequested()) {
            receiveThread.requestStop();
        }
        receiveThread = null;
        if (channel != null) {
            channel.release();
        }
        channel = null;

        FileBrowser.getInstance().clearPath();
        TransferManager.getInstance().setChannel(null);
        TransferManager.getInstance().clearAll();

        TransferManager2.getInstance().setChannel(null);
        TransferManager2.getInstance().stopAll();

    }

    /**
     * After this the context is null, so init must be called again before the next connect or
     * dialog.
     */
    public void release() {
        resetTransfer();

        mContext = null;
    }

    /**
     * Replaces any upload dialog still on screen with a new one for this list.
     */
    private void showUploadConfirm(List<String> fileList) {
        this.fileList = fileList;

        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        uploadDialog = createUploadDialog(fileList);
        uploadDialog.show();
    }

    private void showUploadConfirmFor(String puuid, List<String> fileList) {
        this.fileList = fileList;

        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        uploadDialog = createUploadDialogFor(puuid, fileList);
        uploadDialog.show();
    }

    /**
     * A newer download request dismisses the dialog still showing, and dismissing it runs neither
     * button, so no status is sent for the older request.
     */
    private void showDownloadRequest(String rfilename) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        downloadDialog = createDownloadDialog(rfilename);
        downloadDialog.show();
    }

    private void showDownloadRequestFor(String puuid, String rfilename) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        downloadDialog = createDownloadDialogFor(puuid, rfilename);
        downloadDialog.show();
    }

    /**
     * Reached through handler message 4. Unlike onLoginFailed, it shows a toast before resetting.
     */
    private void showLoginFailed() {
        ToastUtils.show(mContext,
                ResourceIds.StringIds.cc_file_transfer_login_failed);
        resetTransfer();
    }

    /**
     * Reached through handler message 5. The listing goes to the puuid stored by connectToPeer.
     */
    private void onPeerLoginSucceeded() {
        if (channel != null && channel.isConnected()) {
            channel.sendRootListingTo(puuid);
        }
        // Start timer
        postStartTimer();
    }

    @TargetApi(11)
    private Dialog createUploadDialog(final List<String> files) {

        StringBuilder messages = new StringBuilder();
        messages.append(mContext.getString(ResourceIds.StringIds.cc_upload_file_tip));
        messages.append('\n');
        for (String file : files) {
            messages.append(file);
        }

        Dialog dialog = new AlertDialog.Builder(mContext,
                AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(ResourceIds.StringIds.cc_title_upload_file)
                .setMessage(messages.toString())
                .setCancelable(false)
                .setPositiveButton(
                        ResourceIds.StringIds.cc_agree,
                        new DialogInterface.OnClickListener() {
                            // The answer goes out before sendFileList starts the send threads. The
                            // operation is recorded even when there is no channel.
                            public void onClick(DialogInterface dialog,
                                                int button) {
                                // Send upload answer
                                if (channel != null) {
                                    // The accept answer is sent before the send starts; cancel sends
                                    // false.
                                    channel.sendUploadAnswer(true);
                                }
                                sendFileList();
                                OperationMap.recordOperation(2);
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int button) {
                                // Send declined upload answer
                                if (channel != null) {
                                    channel.sendUploadAnswer(false);
                                }
                            }
                        }).create();
        // TYPE_PHONE makes this a system window, so it can appear without an Activity. Showing
        // such a window requires the system overlay permission.
        if (dialog != null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }
        return dialog;
    }

    @TargetApi(11)
    private Dialog createUploadDialogFor(final String puuid, final List<String> files) {

        StringBuilder messages = new StringBuilder();
        messages.append(mContext.getString(ResourceIds.StringIds.cc_upload_file_tip));
        messages.append('\n');
        for (String file : files) {
            messages.append(file);
        }

        Dialog dialog = new AlertDialog.Builder(mContext,
                AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(ResourceIds.StringIds.cc_title_upload_file)
                .setMessage(messages.toString())
                .setCancelable(false)
                .setPositiveButton(
                        ResourceIds.StringIds.cc_agree,
                        new DialogInterface.OnClickListener() {
                            // Follows the same order as the host dialog, with the answer addressed
                            // to this puuid.
                            public void onClick(DialogInterface dialog,
                                                int button) {
                                if (channel != null) {
                                    channel.sendUploadAnswerTo(puuid, true);
                                }
                                sendFileListFor(puuid);
                                OperationMap.recordOperation(2);
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int button) {
                                if (channel != null) {
                                    channel.sendUploadAnswerTo(puuid, false);
                                }
                            }
                        }).create();
        if (dialog != null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }
        return dialog;
    }

    private Dialog createDownloadDialog(final String filename) {
        String messages = mContext.getString(ResourceIds.StringIds.cc_download_file_tip);
        Dialog dialog = new AlertDialog.Builder(mContext,
                AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(ResourceIds.StringIds.cc_push_file_request)
                .setMessage(messages + "\n" + filename)
                .setCancelable(false)
                .setPositiveButton(ResourceIds.StringIds.cc_agree,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int button) {

                                // The check runs when the user agrees, not when the request
                                // arrived, against the directory being browsed at that moment.
                                String path = FileBrowser.getInstance()
                                        .getCurrentPath();
                                File cwd = new File(path);
                                // && binds tighter than ||, so this reads (writable directory) or
                                // (no channel), and the else branch runs only with a non-null
                                // channel. Example: a read-only directory with a connected channel
                                // sends status 1 and records nothing. With no channel, operation 3
                                // is recorded and nothing is sent.
                                if (cwd.isDirectory() && cwd.canWrite() || channel == null) {
                                    // have permission to save
                                    if (channel != null) {
                                        channel
                                                .sendStatus((short) 0);
                                    }
                                    OperationMap.recordOperation(3);
                                } else {
                                    // do not have permission to save
                                    channel
                                            .sendStatus((short) 1);
                                }

                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            // Declining sends status 4 and leaves the file system untouched.
                            public void onClick(DialogInterface dialog,
                                                int button) {
                                if (channel != null) {
                                    channel
                                            .sendStatus((short) 4);
                                }
                            }
                        }).create();
        if (dialog != null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }
        return dialog;
    }

    /**
     * Same rules as createDownloadDialog, with codes 0, 1 and 4 sent through sendStatusTo for this
     * puuid.
     */
    private Dialog createDownloadDialogFor(final String puuid, final String filename) {
        String messages = mContext.getString(ResourceIds.StringIds.cc_download_file_tip);
        Dialog dialog = new AlertDialog.Builder(mContext,
                AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(ResourceIds.StringIds.cc_push_file_request)
                .setMessage(messages + "\n" + filename)
                .setCancelable(false)
                .setPositiveButton(ResourceIds.StringIds.cc_agree,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int button) {

                                String path = FileBrowser.getInstance()
                                        .getCurrentPath();
                                File cwd = new File(path);
                                if (cwd.isDirectory() && cwd.canWrite() || channel == null) {
                                    // have permission to save
                                    if (channel != null) {
                                        channel
                                                .sendStatusTo(puuid, (short) 0);
                                    }
                                    OperationMap.recordOperation(3);
                                } else {
                                    // do not have permission to save
                                    channel
                                            .sendStatusTo(puuid, (short) 1);
                                }

                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int button) {
                                if (channel != null) {
                                    channel
                                            .sendStatusTo(puuid, (short) 4);
                                }
                            }
                        }).create();
        if (dialog != null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }
        return dialog;
    }

    /**
     * Uses the list saved by the last showUploadConfirm.
     */
    private void sendFileList() {
        // Start sending the confirmed files
        TransferManager2.getInstance().sendFiles(fileList);
    }

    private void sendFileListFor(String puuid) {
        // Start sending the confirmed files to the peer
        TransferManager2.getInstance().sendFilesTo(puuid, fileList);
    }

    /**
     * Both timer helpers check for a missing timer, so they do nothing before init.
     */
    private void startTimer() {
        if (timer != null) {
            timer.start();
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Timer changes go through the handler so they run on the same thread as the dialogs.
     */
    private void postStartTimer() {
        Message.obtain(mHandler, 1).sendToTarget();
    }

    private void postCancelTimer() {
        Message.obtain(mHandler, 2).sendToTarget();
    }

    /**
     * A Handler built without a Looper binds to the thread that first calls getInstance, and that
     * thread must have a Looper. Every dialog, toast and timer change then runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: { // upload confirmation
                    // obj is the list passed to onUploadRequest.
                    List<String> files = (List<String>) msg.obj;
                    showUploadConfirm(files);
                    break;
                }
                case 1: // start timer
                    startTimer();
                    break;
                case 2: // cancel timer
                    cancelTimer();
                    break;
                case 3: { // download request
                    String rfilename = (String) msg.obj;
                    showDownloadRequest(rfilename);
                    break;
                }
                case 4: // login failed
                    showLoginFailed();
                    break;
                case 5: // peer login succeeded
                    onPeerLoginSucceeded();
                    break;
                // A Bundle carries both values because a Message has only one obj slot.
                case 6: { // upload confirmation for a peer
                    Bundle data = msg.getData();
                    if (data != null) {
                        ArrayList<String> files2 = data.getStringArrayList("file_list");
                        String puuid = data.getString("puuid");
                        showUploadConfirmFor(puuid, files2);
                    }
                    break;
                }
                case 7: { // download request from a peer
                    Bundle data2 = msg.getData();
                    if (data2 != null) {
                        String rfilename2 = data2.getString("file_name");
                        String puuid = data2.getString("puuid");
                        showDownloadRequestFor(puuid, rfilename2);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Replies to the login with the root listing and starts the timer. The listing is skipped if
     * the channel is already closed, but the timer still starts.
     */
    @Override
    public void onLoginSucceeded() {
        if (channel != null && channel.isConnected()) {
            channel.sendRootListing();
        }

        postStartTimer();
    }

    /**
     * "." sends the current listing, ".." the parent listing, and any other value goes to sendSubdirectoryListing.
     * The operation is recorded even when not connected.
     */
    @Override
    public void onBrowseRequest(String name) {
        if (!TextUtils.isEmpty(name)) {
            // Record operation
            OperationMap.recordOperation(4);
            if (channel != null && channel.isConnected()) {
                if (".".equals(name)) {
                    channel.sendCurrentListing();
                } else if ("..".equals(name)) {
                    channel.sendParentListing();
                } else {
                    channel.sendSubdirectoryListing(name);
                }
            }
        }
    }

    /**
     * removeMessages drops an upload confirmation that is queued but not yet shown, so a burst of
     * requests opens one dialog for the newest list.
     */
    @Override
    public void onUploadRequest(List<String> files) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = files;
        mHandler.removeMessages(msg.what);
        mHandler.sendMessage(msg);
    }

    /**
     * Runs on the caller's thread rather than through the handler, so chunks are written in the
     * order they arrive.
     */
    @Override
    public void onData(String filename, long remaining, byte[] data) {
        TransferManager.getInstance().writeData(filename, remaining, data);
    }

    /**
     * Both managers are emptied, but the channel and receive thread stay up. ReplyPacket(1) tells
     * EventBus subscribers about the cancel.
     */
    @Override
    public void onCancelled() {
        TransferManager.getInstance().clearAll();
        TransferManager2.getInstance().stopAll();
        EventBus.getDefault().post(new ReplyPacket(1));
    }

    /**
     * Tears down straight away without a toast, unlike the message 4 path.
     */
    @Override
    public void onLoginFailed() {
        // Error happen, release transfering resources
        resetTransfer();
    }

    /**
     * ReplyPacket(2) is posted after the teardown, so subscribers see a manager with no channel.
     */
    @Override
    public void onDisconnected() {
        // Release resources
        resetTransfer();
        EventBus.getDefault().post(new ReplyPacket(2));
    }

    /**
     * Not deduplicated: every request is queued, and each one replaces the previous dialog when
     * handled.
     */
    @Override
    public void onDownloadRequest(String fileName) {
        Message.obtain(mHandler, 3, fileName).sendToTarget();
    }

    /**
     * 0 goes to the login-failed path and 1 to the peer-login-succeeded path. 2 retries sendPeerLogin
     * with a new muuid and takes the login-failed path if that fails. Other values are ignored.
     * removeMessages collapses repeated results into one.
     */
    @Override
    public void onPeerLoginResult(String puuid, short result) {
        Log.d("ccdev", "filetransfer puuid=" + puuid + " result=" + result);
        if (result == 0) {
            mHandler.removeMessages(4);
            mHandler.sendEmptyMessage(4);
        } else if (result == 1) {
            mHandler.removeMessages(5);
            mHandler.sendEmptyMessage(5);
        } else if (result == 2) {
            // Retry with a new muuid
            muuid = UuidUtils.generateUuid();
            // A local copy keeps the check and the call on the same object even if resetTransfer
            // nulls the field. With no channel, nothing is sent and no failure is reported.
            Channel current = channel;
            if (current != null && !current.sendPeerLogin(this.puuid, muuid)) {
                mHandler.removeMessages(4);
                mHandler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * Same dispatch as onBrowseRequest, keyed by puuid: "." sends the current listing, ".." the parent
     * listing, and anything else is passed to sendSubdirectoryListingTo.
     */
    @Override
    public void onPeerBrowseRequest(String puuid, String name) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(puuid)) {
            // Record operation
            OperationMap.recordOperation(4);
            if (channel != null && channel.isConnected()) {
                if (".".equals(name)) {
                    channel.sendCurrentListingTo(puuid);
                } else if ("..".equals(name)) {
                    channel.sendParentListingTo(puuid);
                } else {
                    channel.sendSubdirectoryListingTo(puuid, name);
                }
            }
        }
    }

    @Override
    public void onPeerUploadRequest(String puuid, List<String> files) {
        Message msg = Message.obtain();
        msg.what = 6;
        Bundle data = new Bundle();
        // files must be an ArrayList or null; any other List type makes this cast throw
        // ClassCastException.
        data.putStringArrayList("file_list", (ArrayList<String>) files);
        data.putString("puuid", puuid);
        msg.setData(data);
        mHandler.removeMessages(msg.what);
        mHandler.sendMessage(msg);
    }

    /**
     * Forwarded directly on the caller's thread, like onData.
     */
    @Override
    public void onPeerData(String puuid, String filename, long remaining, byte[] data) {
        TransferManager.getInstance().writePeerData(puuid, filename, remaining, data);
    }

    /**
     * Same cleanup and reply as onCancelled.
     */
    @Override
    public void onPeerCancelled(String puuid) {
        TransferManager.getInstance().clearAll();
        TransferManager2.getInstance().stopAll();
        EventBus.getDefault().post(new ReplyPacket(1));
    }

    /**
     * Any created path ends the whole session, including the channel and receive thread.
     */
    @Override
    public void onPathCreated(String path) {
        // Release transferring resources
        resetTransfer();
    }

    /**
     * Unlike onUploadRequest and onPeerUploadRequest, pending requests are not removed. Each one is shown in turn
     * and replaces the previous dialog.
     */
    @Override
    public void onPeerDownloadRequest(String puuid, String fileName) {
        Message msg = Message.obtain(mHandler, 7);
        Bundle data = new Bundle();
        data.putString("file_name", fileName);
        data.putString("puuid", puuid);
        msg.setData(data);
        msg.sendToTarget();
    }
}
