/*
 * Speaks the broker's binary protocol over the inherited socket client. It builds and sends the
 * login and company-ID packets, parses the broker's type-5 reply frames from the input stream, and
 * reports each outcome to one BrokerListener. handleStream posts codes 3–5 to a single Handler,
 * and onStatusChanged forwards the socket state unchanged as the code. Listener callbacks
 * therefore run on the Handler's thread, not the reading thread, and every event is dropped until
 * setListener has been called.
 */
package com.zalnolio.cchelper.lenovo.broker;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cchelper.lenovo.SocketClient;
import com.zalnolio.cchelper.lenovo.util.HelperUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 和broker的连接
 */
class BrokerConnection extends SocketClient {

    /** broker 回调接口 */
    public interface BrokerListener {
        /** 连接成功 */
        void onConnected();

        /** 连接失败 */
        void onConnectError();

        /** 连接中断 */
        void onConnectionClosed();

        /** 获取总服务服务器失败 */
        void onServerIpFailed();

        /** 获取总服务服务器地址 */
        void onServerAddress(String serverAddress);

        /**
         * 服务码无效
         */
        void onServiceNumberRejected();
    }

    /**
     * Read only on the Handler's thread; while it is null, every posted event is discarded.
     */
    private BrokerListener listener;

    /**
     * Handler() with no Looper argument binds to the Looper of the thread that creates this
     * connection, so all callbacks are delivered there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 连接服务器成功
            case 0:
                if (listener != null) {
                    listener.onConnected();
                }
                break;
            // 连接中断
            case 1:
                // Close events are not reported once the inherited released flag is set.
                if (listener != null && !released) {
                    listener.onConnectionClosed();
                }
                break;
            // 连接服务器失败
            case 2:
                if (listener != null) {
                    listener.onConnectError();
                }
                break;
            // 获取服务器ip失败
            case 3:
                if (listener != null) {
                    listener.onServerIpFailed();
                }
                break;
            // 获取服务器地址返回结果
            case 4:
                if (listener != null) {
                    listener.onServerAddress((String) msg.obj);
                }
                break;
            // 服务码无效
            case 5:
                if (listener != null) {
                    listener.onServiceNumberRejected();
                }
                break;
            default:
                break;
            }
        }
    };

    public void setListener(BrokerListener listener) {
        if (this.listener != listener) {
            this.listener = listener;
        }
    }

    public void connectBroker(String serverIp, int serverPort) {
        connect(serverIp, serverPort);
    }

    /**
     * Returns after logging an error, sending nothing, when model is null or empty. Otherwise it
     * writes the fields in order: bytes 1 and 17, the body length, the model length, the model
     * bytes, the device ID, the company ID and the service number. Every int is written most
     * significant byte first.
     */
    public void login(String model, String deviceId, int company_id, String serviceNumber) {
        CcLog.debug("Login Broker:" + model + "\\" + deviceId + "\\" + company_id + "\\" + serviceNumber);
        byte[] modelArray = null;
        byte[] deviceIdBytes = null;
        if (TextUtils.isEmpty(model)) {
            CcLog.error("model is empty!");
            return;
        }

        // The copy below takes exactly 32 bytes from this array, so toPaddedBytes must return at
        // least that many.
        deviceIdBytes = HelperUtils.toPaddedBytes(deviceId, 32);

        try {
            modelArray = model.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            modelArray = model.getBytes();
        }
        // 包头10字节 + model + 32字节设备ID + 4字节公司ID + 6字节
        int headerLen = modelArray.length + 46 + 6;
        // The total size is the model length plus 52, so a 6-byte model gives a 58-byte packet.
        byte[] data = new byte[headerLen];
        int byteIndex = 0;

        data[byteIndex++] = 1;
        data[byteIndex++] = 17;
        // The body length leaves out the 2 type bytes and the 4 length bytes; for a 6-byte model
        // it is 52.
        int bodyLen = headerLen - 6;
        data[byteIndex++] = (byte) (bodyLen >> 24);
        data[byteIndex++] = (byte) (bodyLen >> 16);
        data[byteIndex++] = (byte) (bodyLen >> 8);
        data[byteIndex++] = (byte) bodyLen;
        data[byteIndex++] = (byte) (modelArray.length >> 24);
        data[byteIndex++] = (byte) (modelArray.length >> 16);
        data[byteIndex++] = (byte) (modelArray.length >> 8);
        data[byteIndex++] = (byte) modelArray.length;
        System.arraycopy(modelArray, 0, data, byteIndex, modelArray.length);
        byteIndex += modelArray.length;
        System.arraycopy(deviceIdBytes, 0, data, byteIndex, 32);
        byteIndex += 32;
        data[byteIndex++] = (byte) (company_id >> 24);
        data[byteIndex++] = (byte) (company_id >> 16);
        data[byteIndex++] = (byte) (company_id >> 8);
        data[byteIndex++] = (byte) company_id;
        // The 6-byte service number is the last field and ends exactly at data.length.
        System.arraycopy(HelperUtils.toPaddedBytes(serviceNumber, 6), 0, data, byteIndex, 6);

        sendBytes(data);
    }

    public void sendCompanyId(int companyId) {
        CcLog.debug("sendCompanyIdToBroker : " + companyId);
        // Indexes 0–4 stay zero, index 5 is set to 4, and indexes 6–9 hold companyId, most
        // significant byte first.
        byte[] data = new byte[6 + 4];
        data[5] = 4;
        data[6] = (byte) (companyId >> 24);
        data[7] = (byte) (companyId >> 16);
        data[8] = (byte) (companyId >> 8);
        data[9] = (byte) companyId;
        sendBytes(data);
    }

    /**
     * Reads one frame per call. It returns false if the 2-byte type can't be read or any later
     * read comes up short, which can leave the stream partway through a frame. Only type 5 is
     * parsed; any other type goes to handleUnknownType and still returns true.
     */
    @Override
    protected boolean handleStream(InputStream stream) throws IOException {
        boolean result = false;
        synchronized (stream) {
            CcLog.debug("Thread " + Thread.currentThread().getName() + " decodeServerMessage");

            byte[] typeBytes = new byte[2];
            // read type
            if (readFully(stream, typeBytes, typeBytes.length)) {
                short typemsg = HelperUtils.readShort(typeBytes, 0);
                CcLog.debug("Broker return Type is:" + typemsg);
                switch (typemsg) {
                // broker 返回结果
                case 5: {
                    CcLog.debug("TYPE_BROKER_RERURN_RESULT");
                    byte[] lenBytes = new byte[4];
                    if (!readFully(stream, lenBytes, lenBytes.length))
                        return result;
                    // bodyLen counts the bytes after the length field and is reduced as each field
                    // is read, so whatever remains can be skipped.
                    int bodyLen = HelperUtils.readInt(lenBytes, 0);
                    // 读取answer
                    if (!readFully(stream, typeBytes, typeBytes.length))
                        return result;
                    // typeBytes is reused to hold the answer. Answer 1 leads to onServerAddress, 2
                    // to onServiceNumberRejected, and any other value to onServerIpFailed.
                    short answer = HelperUtils.readShort(typeBytes, 0);
                    bodyLen -= 2;
                    if (answer == 1) {
                        byte[] address = new byte[50];
                        if (!readFully(stream, address, address.length))
                            return result;
                        bodyLen -= address.length;

                        // 读取ip前一个字节,跳过
                        byte first = address[0];
                        // Decodes the 49 bytes after the skipped first byte. trim strips trailing
                        // spaces and NUL padding, and everything from the first '%' on is dropped,
                        // so "abc%def" becomes "abc".
                        String addressStr = new String(address, 1, address.length - 1, "UTF-8");
                        if (addressStr != null) {
                            addressStr = addressStr.trim();
                            if (addressStr != null && addressStr.endsWith("%")) {
                                addressStr = addressStr.split("%")[0];
                            }
                        }
                        Message msg = mHandler.obtainMessage(4);
                        msg.obj = addressStr;
                        msg.sendToTarget();
                    } else if (answer == 2) {
                        mHandler.obtainMessage(5).sendToTarget();
                    } else {
                        mHandler.obtainMessage(3).sendToTarget();
                    }
                    // Drains bytes the frame declares beyond the parsed fields, at most 1024 at a
                    // time, so the next call starts on a frame boundary; bodyLen 60 with answer 1
                    // leaves 60 - 2 - 50 = 8 bytes to skip.
                    if (bodyLen > 0) {
                        byte[] bodyBytes = new byte[Math.min(bodyLen, 1024)];
                        while (bodyLen > 0) {
                            int chunk = Math.min(bodyLen, bodyBytes.length);
                            if (!readFully(stream, bodyBytes, chunk))
                                return result;
                            bodyLen -= chunk;
                        }
                    }

                    break;
                }
                default:
                    CcLog.error("Receive broker return invalid type:" + typemsg);
                    // How the rest of an unknown frame is consumed is left to handleUnknownType.
                    handleUnknownType(stream);
                    break;
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * The socket state number is used directly as the Handler code, so its values must match the
     * cases in mHandler.
     */
    @Override
    protected void onStatusChanged(int state) {
        mHandler.obtainMessage(state).sendToTarget();
    }
}
