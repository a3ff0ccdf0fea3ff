/*
 * Process-wide singleton that drives the UDP handshake over UdpClient and reports the outcome as
 * ConnectPacket events on EventBus. After a connect, onConnected() starts the receive thread,
 * sends a hello at once and arms a 5-second timeout. Hellos repeat every second up to three in
 * all. The link counts as established only if both the server reply and setNatAddress() arrive
 * before the timeout; then codes 4 and 5 are posted. A failure posts 3, and a socket error after
 * the handshake window posts 6. Received data is forwarded to the current ByteSink.
 */
package com.zalnolio.cchelper.lenovo.udp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cchelper.lenovo.audio.ByteSink;
import com.zalnolio.cchelper.lenovo.event.ConnectPacket;
import com.zalnolio.cchelper.lenovo.util.HelperUtils;

import de.greenrobot.event.EventBus;

@SuppressLint("HandlerLeak")
public class UdpManager implements UdpClient.UdpListener {
    private static UdpManager instance;
    private UdpClient client;
    private UdpReceiveThread receiveThread;
    private ByteSink sink;

    /**
     * Hellos sent in the current attempt, capped at 3 by sendHello().
     */
    private int helloCount = 0;
    /**
     * Set once the server's reply arrives inside the timeout window.
     */
    private boolean serverDetected = false;
    /**
     * Set when the NAT address arrives first, so onServerResponded() knows to finish the
     * handshake.
     */
    private boolean pendingNat = false;
    private boolean established = false;
    private boolean connecting = false;
    private Context mContext;

    public static UdpManager getInstance() {
        synchronized (UdpManager.class) {
            if (null == instance) {
                instance = new UdpManager();
            }
            return instance;
        }
    }

    private UdpManager() {
    }

    /**
     * Must run before connect(), which does nothing while client or mContext is null.
     */
    public void init(Context context) {
        mContext = context;
        client = new UdpClient();
        client.setListener(this);
    }

    public void release() {
        // Detaching the listener first keeps the client's release from calling back into this
        // manager.
        if (client != null)
            client.setListener(null);
        stop();
        mContext = null;
        client = null;
    }

    /**
     * Removing messages 0 and 1 cancels pending hellos and the timeout, so neither fires after a
     * stop. client.release() closes the socket, which unblocks a receive in progress.
     */
    public void stop() {
        established = false;
        connecting = false;
        sink = null;
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        stopReceiveThread();
        if (client != null)
            client.release();
    }

    /**
     * udp连接服务器
     *
     * @param serverIp
     */
    public void connect(String serverIp) {
        established = false;
        connecting = false;
        if (TextUtils.isEmpty(serverIp)) {
            CcLog.error("Udp connectServer serverIp is empty");
            // An empty ip fails at once with ConnectPacket 3. An invalid ip is rejected inside
            // UdpClient.connect(), which posts no event, so no ConnectPacket follows.
            reportFailure();
        } else {
            if (client != null && mContext != null) {
                // 生成识别码
                String content = HelperUtils.getDeviceFingerprint(mContext);
                client.connect(serverIp, content);
            }

        }
    }

    public void sendData(byte[] data) {
        if (client != null) {
            client.sendData(data);
        }
    }

    public void setSink(ByteSink sink) {
        this.sink = sink;
    }

    public void setNatAddress(String ip, int port) {
        CcLog.debug("setProviderNatAddress--->" + ip + " -->" + port);
        if (client != null) {
            // The register header must exist before sendData() can frame data.
            client.buildRegisterPacket(ip, (short) port);
        }
        // The link is established only when the NAT address and the server reply both arrive
        // before the 5-second timeout, and whichever arrives second reports it. If the address
        // comes first, pendingNat records that for onServerResponded.
        if (serverDetected && mHandler.hasMessages(1)) {
            mHandler.removeMessages(1);
            reportEstablished();
        } else {
            // If the timeout has already fired or was never armed, the address is stored in the
            // client but no flag is set.
            if (mHandler.hasMessages(1)) {
                pendingNat = true;
            }
        }
    }

    public void onDetectResult(boolean result) {
        CcLog.debug("provider udp detect result:" + result);
        if (sink != null) {
            // Only a false result, and only while a sink is set, ends the connection.
            if (!result) {
                reportFailure();
            }
        }
    }

    private void startReceiveThread() {
        CcLog.debug("stat udp receive thread");
        stopReceiveThread();
        if (client != null) {
            receiveThread = new UdpReceiveThread(client);
            receiveThread.start();
        }
    }

    private void stopReceiveThread() {
        CcLog.debug("stop udp receive thread");
        if (receiveThread != null && receiveThread.isAlive() && !receiveThread.isStopRequested()) {
            // requestStop() only sets the flag. A thread blocked in receive() stays there until
            // the socket closes.
            receiveThread.requestStop();
        }
        receiveThread = null;
    }

    @Override
    public void onConnected() {
        CcLog.debug("Udp server connected");
        // Resets the handshake state for each new attempt.
        helloCount = 0;
        serverDetected = false;
        pendingNat = false;
        startReceiveThread();
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        // The first hello goes out immediately, and message 1 becomes the timeout 5000 ms later.
        mHandler.sendEmptyMessage(0);
        mHandler.sendEmptyMessageDelayed(1, 5000);
    }

    @Override
    public void onConnectFailed() {
        CcLog.debug("Udp server connect failed");
        reportFailure();
    }

    @Override
    public void onSocketException() {
        CcLog.debug("Udp socket exception");
        // A pending timeout means the handshake is still running, so this reports failure (3).
        // Otherwise an established link was lost, which reports 6.
        if (mHandler.hasMessages(1)) {
            reportFailure();
        } else {
            reportSocketError();
        }
    }

    @Override
    public void onData(byte[] b) {
        if (sink != null) {
            sink.onData(b);
        }
    }

    @Override
    public void onServerResponded() {
        // Only the first reply within the timeout window counts. Removing message 0 stops any
        // further hellos.
        if (!serverDetected && mHandler.hasMessages(1)) {
            mHandler.removeMessages(0);
            serverDetected = true;
            if (pendingNat) {
                mHandler.removeMessages(1);
                reportEstablished();
            }
        }
    }

    private void sendHello() {
        CcLog.debug("sendServerHello--->" + helloCount);
        // Hellos go out at 0, 1 and 2 seconds. The message at 3 seconds finds the count at 3 and
        // does nothing, leaving the 5-second timeout to decide.
        if (helloCount < 3) {
            if (client != null)
                client.sendServerHello();
            ++helloCount;
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private void onHelloTimeout() {
        reportFailure();
    }

    private void reportFailure() {
        stop();
        EventBus.getDefault().post(new ConnectPacket(3));
    }

    /**
     * Posts 4, then 5, in that order.
     */
    private void reportEstablished() {
        established = true;
        EventBus.getDefault().post(new ConnectPacket(4));
        EventBus.getDefault().post(new ConnectPacket(5));
    }

    private void reportSocketError() {
        stop();
        EventBus.getDefault().post(new ConnectPacket(6));
    }

    /**
     * Bound to the looper of the thread that first calls getInstance(). Message 0 sends a hello
     * and message 1 is the handshake timeout.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    sendHello();
                    break;
                case 1:
                    onHelloTimeout();
                    break;
            }
        }
    };

}
