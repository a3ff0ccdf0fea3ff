/*
 * Sends and receives the UDP datagrams of the link to a server on port 21228 and reports what
 * happens to a UdpListener. connect() first releases the old socket, then resolves the address,
 * opens a new socket and starts a HandlerThread. Each outgoing packet is queued to that thread and
 * sent under the client's lock. An outside loop keeps calling receive(), which blocks for one
 * datagram and parses it in handlePacket(). Events travel as message codes to mHandler: 0
 * connected, 1 connect failed, 2 socket error, 3 device data, 4 server reply. They reach the
 * listener on the thread whose looper mHandler uses.
 */
package com.zalnolio.cchelper.lenovo.udp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cchelper.lenovo.util.HelperUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Udp 客户端
 */
public class UdpClient {
    private InetAddress serverAddress;
    private DatagramSocket socket;
    private byte[] helloPacket;
    private byte[] registerPacket;
    private String clientId;
    private SendHandler sendHandler;
    private HandlerThread workerThread;
    /**
     * Stops a socket-error callback from being reported more than once, and hides the errors that
     * release() causes. It is set by release() and by event 2, and cleared by connect().
     */
    private boolean closed = false;

    private UdpListener listener;

    public void setListener(UdpListener listener) {
        if (this.listener != listener) {
            this.listener = listener;
        }
    }

    // 连接服务器
    public void connect(String serverIp, String id) {
        synchronized (this) {
            CcLog.debug("connectServer: serverIp=" + serverIp + " id=" + id);
            // Clears any earlier socket and send thread, so each connect starts fresh even when
            // validation then fails.
            release();
            closed = false;
            if (TextUtils.isEmpty(serverIp) || !HelperUtils.isValidIpv4(serverIp)) {
                CcLog.error("Ip address is invalid!");
                // These validation returns post no event, so the listener hears nothing about a
                // bad ip or an empty id.
                return;
            }
            if (TextUtils.isEmpty(id)) {
                CcLog.error("id is empty!");
                return;
            }
            clientId = id;
            // Forces sendServerHello() to rebuild the hello with the new id.
            helloPacket = null;
            try {
                serverAddress = InetAddress.getByName(serverIp);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                CcLog.debug("" + e.getMessage());
                postEvent(1);
                return;
            }

            try {
                socket = new DatagramSocket();
            } catch (SocketException e) {
                e.printStackTrace();
                CcLog.debug("" + e.getMessage());
                postEvent(1);
                return;
            }
            // release() above has just nulled workerThread, so a new send thread and SendHandler
            // are made on each connect that gets this far.
            if (workerThread == null) {
                workerThread = new HandlerThread("udp_send_thread");
                workerThread.start();
                sendHandler = new SendHandler(workerThread.getLooper());
            }
            // Posts the connected event, which reaches the listener as onConnected().
            postEvent(0);
        }
    }

    public void release() {
        synchronized (this) {
            closed = true;
            if (workerThread != null) {
                // quit() drops sends still queued on the worker thread.
                workerThread.quit();
                workerThread = null;
            }
            // From here on, enqueueSend() drops packets until the next connect.
            sendHandler = null;
            if (socket != null) {
                // Only a connected socket needs it; on an unconnected one it waits for a pending receive.
                if (socket.isConnected())
                    socket.disconnect();
                socket.close();
                socket = null;
            }
        }
    }

    public void receive() {
        CcLog.debug("receiveCommand");
        // When there is no open socket, this call returns at once.
        if (socket == null || socket.isClosed()) {
            CcLog.debug("Socket is null or closed");
        } else {
            // 65507 is the largest UDP payload over IPv4 (65535 minus 20 IP and 8 UDP header
            // bytes).
            byte[] bytes = new byte[65507];
            DatagramPacket input = new DatagramPacket(bytes, bytes.length);
            try {
                // Blocks until a datagram arrives. release() closes the socket, which makes this
                // throw; that event 2 is then ignored because closed is already true.
                socket.receive(input);
                handlePacket(input);
                input.setLength(65507);
            } catch (IOException e) {
                CcLog.error("" + e.getMessage());
                postEvent(2);
            }
        }
    }

    private void handlePacket(DatagramPacket packet) {
        int length = packet.getLength();
        // Packets of 0 or 1 byte have no complete 2-byte type and are dropped.
        if (length <= 1) {
            return;
        }
        byte[] data = packet.getData();
        byte[] temp = new byte[2];
        System.arraycopy(data, 0, temp, 0, temp.length);
        int type = HelperUtils.readShort(temp, 0);
        switch (type) {
            // 设备数据
            case 128: {
                // Data frame layout: type (2 bytes), payload length (4 bytes), then the payload
                // starting at offset 6.
                if (6 <= length) {
                    temp = new byte[4];
                    System.arraycopy(data, 2, temp, 0, temp.length);
                    int len = HelperUtils.readInt(temp, 0);
                    // The length must fit what was received. For a 10-byte packet, a length of 4
                    // passes bytes 6 to 9 on, while a length of 5 or a negative length drops the
                    // packet.
                    if (len >= 0 && len <= length - 6) {
                        byte[] sub = new byte[len];
                        System.arraycopy(data, 6, sub, 0, sub.length);
                        dispatchData(sub);
                    }
                }
                break;
            }
            // 服务器响应
            case 513: {
                CcLog.debug("TYPE_SERVER_UDP_RESPOND");
                // A reply from the server becomes event 4 and reaches the listener as
                // onServerResponded().
                postEvent(4);
                break;
            }
            default:
                break;
        }
    }

    /**
     * This builds the 54-byte header: type 176 (2), a zero byte (1), the trimmed text plus "%"
     * padded to 49, and the port (2), so 2+1+49+2 = 54. ip must not be null. The array is
     * reused on later calls.
     */
    public void buildRegisterPacket(String ip, short port) {
        if (registerPacket == null) {
            registerPacket = new byte[54];
        }
        int offset = 0;
        byte[] bytes = HelperUtils.shortToBytes((short) 176);
        System.arraycopy(bytes, 0, registerPacket, offset, 2);
        offset += 2;
        bytes = new byte[1];
        bytes[0] = (byte) 0;
        System.arraycopy(bytes, 0, registerPacket, offset, bytes.length);
        offset += 1;
        String data = ip.trim() + "%";
        bytes = HelperUtils.toPaddedBytes(data, 49);
        // Copies exactly 49 bytes, so toPaddedBytes must return at least that many.
        System.arraycopy(bytes, 0, registerPacket, offset, 49);
        offset += 49;
        bytes = HelperUtils.shortToBytes(port);
        System.arraycopy(bytes, 0, registerPacket, offset, 2);
    }

    /**
     * Frames data as the 54-byte register header, type 128 (2 bytes), the length (4 bytes) and the
     * payload. buildRegisterPacket() must have run first. The 1024-byte buffer leaves room for at
     * most 1024-54-6 = 964 payload bytes. For example, 100 bytes become a 160-byte datagram.
     */
    public void sendData(byte[] data) {
        if (data != null && data.length != 0) {
            byte[] bytes = new byte[1024];
            int offset = 0;
            int len = data.length;
            System.arraycopy(registerPacket, 0, bytes, offset, registerPacket.length);
            offset += registerPacket.length;
            System.arraycopy(HelperUtils.shortToBytes((short) 128), 0, bytes, offset, 2);
            offset += 2;
            System.arraycopy(HelperUtils.intToBytes(len), 0, bytes, offset, 4);
            offset += 4;
            System.arraycopy(data, 0, bytes, offset, len);
            offset += len;
            // Only the first offset bytes of the buffer are sent, not all 1024.
            DatagramPacket packet = new DatagramPacket(bytes, offset, serverAddress, 21228);
            enqueueSend(packet);
        }
    }

    /**
     * 向服务器发送连接告知
     */
    public void sendServerHello() {
        CcLog.debug("sendServerHello");
        // Built once per connect: type 512 (2 bytes) plus the client id padded to 32 bytes, 34
        // bytes in all.
        if (null == helloPacket) {
            helloPacket = new byte[34];
            System.arraycopy(HelperUtils.shortToBytes((short) 512), 0, helloPacket, 0, 2);
            System.arraycopy(HelperUtils.toPaddedBytes(clientId, 32), 0, helloPacket, 2, 32);
        }
        DatagramPacket packet = new DatagramPacket(helloPacket, helloPacket.length, serverAddress,
                21228);
        enqueueSend(packet);
    }

    private void enqueueSend(DatagramPacket packet) {
        // A packet is silently dropped when no send thread exists, that is before connect or after
        // release.
        if (sendHandler != null) {
            Message message = sendHandler.obtainMessage();
            message.obj = packet;
            message.sendToTarget();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (listener != null) {
                        listener.onConnected();
                    }
                    break;
                case 1:
                    if (listener != null) {
                        listener.onConnectFailed();
                    }
                    break;
                case 2:
                    // Marking closed here lets only the first of repeated send or receive failures
                    // reach onSocketException().
                    if (listener != null && !closed) {
                        closed = true;
                        listener.onSocketException();
                    }
                    break;
                case 3:
                    if (listener != null) {
                        listener.onData((byte[]) msg.obj);
                    }
                    break;
                case 4:
                    if (listener != null) {
                        listener.onServerResponded();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void dispatchData(byte[] b) {
        Message message = mHandler.obtainMessage(3);
        message.obj = b;
        message.sendToTarget();
    }

    private void postEvent(int what) {
        mHandler.obtainMessage(what).sendToTarget();
    }

    private class SendHandler extends Handler {
        public SendHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            // Holding the client's lock keeps connect() and release() from swapping or closing the
            // socket during a send.
            synchronized (UdpClient.this) {
                DatagramPacket packet = (DatagramPacket) msg.obj;
                if (packet == null)
                    CcLog.error("output is null");
                else if (socket == null)
                    CcLog.error("mSocket is null");
                else
                    try {
                        socket.send(packet);
                    } catch (IOException e) {
                        e.printStackTrace();
                        CcLog.error("" + e.getMessage());
                        postEvent(2);
                    }
            }
        }
    }

    /**
     * Each callback is delivered on mHandler's thread, in the order the events were posted.
     */
    public interface UdpListener {

        void onConnected();

        void onConnectFailed();

        void onSocketException();

        void onServerResponded();

        void onData(byte[] b);
    }
}
