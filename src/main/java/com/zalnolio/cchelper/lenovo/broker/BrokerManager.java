/*
 * Runs the broker connection in one of two modes. In direct mode, connectBroker stores the company
 * ID and service number and connects, and onConnected then logs in. In query mode, startQuery runs
 * BrokerQueryTask, which POSTs to an HTTP service for the broker IP and port and connects from the
 * background thread; onConnected then sends the company ID. BrokerConnection reports every
 * callback here. In query mode, failures become a toast plus a CodePacket through mHandler; in
 * direct mode, outcomes are posted to EventBus as PathPacket or NamePacket events. init must run
 * before connecting, and release detaches the listener, stops everything and drops the context.
 */
package com.zalnolio.cchelper.lenovo.broker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zalnolio.cchelper.lenovo.ComponentBase;
import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cchelper.lenovo.R;
import com.zalnolio.cchelper.lenovo.event.CodePacket;
import com.zalnolio.cchelper.lenovo.event.NamePacket;
import com.zalnolio.cchelper.lenovo.event.PathPacket;
import com.zalnolio.cchelper.lenovo.info.DeviceUtil;
import com.zalnolio.cchelper.lenovo.util.HelperUtils;
import com.zalnolio.cchelper.lenovo.util.NetUtils;
import com.zalnolio.cchelper.lenovo.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * broker 管理类
 */
public class BrokerManager extends ComponentBase implements BrokerConnection.BrokerListener {

    /** 处理结果 : 已连接 */
    private static final int RESULT_CONNECT_OK     = 1;
    /** 处理结果 : 查询总服务IP */
    private static final int RESULT_QUERY_OK       = 2;
    /** 处理结果 : 正在执行 */
    private static final int RESULT_RUNNING        = 3;
    /** 处理结果 : 取消 */
    private static final int RESULT_CANCEL         = 4;
    /** 处理结果 : 查询IP错误 */
    private static final int RESULT_QUERY_IP_ERROR = 5;

    /**
     * broker连接状态:直接连
     */
    private static final int CONNECT_BROKER        = 1;
    /**
     * broker连接状态:查询服务IP
     */
    private static final int CONNECT_QUERY         = 2;

    private static BrokerManager instance;

    /** broker IP */
    private String              brokerIp;

    /** broker 端口 */
    private int                 brokerPort;

    /**
     * Sent from onConnected in the login or company-ID packet; in query mode runQuery overwrites
     * it from NetUtils before connecting.
     */
    private int                 companyId;

    /**
     * Used only by the direct-mode login.
     */
    private String              serviceNumber;

    /**
     * Read by onConnected and every failure callback to choose between login and sending the
     * company ID, and between a toast and an EventBus packet.
     */
    private int                 connectState       = CONNECT_BROKER;

    /**
     * The latest query task; startQuery and stop cancel it.
     */
    private BrokerQueryTask     queryTask;

    /** 查询任务是否正在执行 */
    private boolean             queryRunning       = false;

    /**
     * Performs the HTTP lookup and the connect off the main thread, then hands the result back to
     * the main thread in onPostExecute.
     */
    public class BrokerQueryTask extends AsyncTask<Object, Void, Integer> {
        private boolean mCancel = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Object... params) {
            return runQuery(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        /**
         * 后台执行，查询总服务ip
         * 
         * @param params 无
         * @return 处理结果
         */
        protected Integer runQuery(Object... params) {
            Integer result;
            // A task that finds the flag set reports RESULT_RUNNING without querying. The flag
            // stays true after a successful connect until stop, onCancelled or handleResult clears
            // it, and handleResult does not clear it for RESULT_CONNECT_OK.
            if (queryRunning) {
                // 已经在执行任务,返回
                result = RESULT_RUNNING;
            } else {
                queryRunning = true;
                if (mCancel || isCancelled()) {
                    result = RESULT_CANCEL;
                } else {
                    boolean isOk = queryBrokerAddress();
                    // Cancellation is checked again after the blocking HTTP call, so a task
                    // cancelled during the request does not connect.
                    if (mCancel || isCancelled()) {
                        result = RESULT_CANCEL;
                    } else if (!isOk) {
                        result = RESULT_QUERY_IP_ERROR;
                    } else if (mContext != null) {
                        // Replaces any companyId stored by an earlier connectBroker call.
                        companyId = NetUtils.getCompanyId(mContext);
                        connectInternal(brokerIp, brokerPort);
                        result = RESULT_CONNECT_OK;
                    } else {
                        result = RESULT_CANCEL;
                    }
                }
            }
            return result;
        }

        /**
         * 任务取消
         */
        @Override
        protected void onCancelled() {
            // AsyncTask runs this instead of onPostExecute once the task is cancelled, so
            // handleResult never runs for a cancelled task.
            mCancel = true;
            queryRunning = false;
        }

        /**
         * 处理任务后台执行结束之后的处理结果
         * 
         * @param result
         *            处理结果
         */
        protected void handleResult(Integer result) {
            // Only RESULT_QUERY_OK, RESULT_RUNNING and RESULT_QUERY_IP_ERROR lead to a toast.
            // RESULT_CONNECT_OK waits for the connection callbacks, and RESULT_CANCEL is silent.
            // RESULT_RUNNING leaves queryRunning set because another task still holds it.
            switch (result) {
            case RESULT_QUERY_OK:
                mHandler.sendEmptyMessage(0);

                queryRunning = false;
                break;
            case RESULT_RUNNING:
                mHandler.sendEmptyMessage(1);
                break;
            case RESULT_QUERY_IP_ERROR:
                mHandler.sendEmptyMessage(2);

                queryRunning = false;
                break;
            default:
                break;
            }
        }
    }

    /**
     * 私有构造函数
     */
    private BrokerManager() {
        super();
    }

    /**
     * 单实例方法
     * 
     * @return BrokerManager实例
     */
    public static BrokerManager getInstance() {
        // The class-level lock ensures concurrent first calls create only one instance.
        synchronized (BrokerManager.class) {
            if (instance == null) {
                instance = new BrokerManager();
            }
            return instance;
        }
    }

    /**
     * Creates a new BrokerConnection on each call and registers this manager as its listener. It
     * must run before connectBroker or startQuery, because connecting is skipped while
     * socketClient is null.
     */
    public void init(Context context) {
        this.mContext = context;

        socketClient = new BrokerConnection();
        ((BrokerConnection) socketClient).setListener(this);
    }

    /**
     * The listener is cleared first, so Handler messages still queued in the connection are
     * dropped instead of calling into a manager whose context is about to be nulled.
     */
    public void release() {
        if (socketClient != null) {
            ((BrokerConnection) socketClient).setListener(null);
        }
        stop();
        socketClient = null;
        mContext = null;
    }

    /**
     * 停止
     */
    @Override
    public void stop() {
        // cancel(true) may interrupt the blocking HTTP call. Clearing queryRunning here lets the
        // next startQuery proceed even though a cancelled task never reaches handleResult.
        queryRunning = false;
        if (queryTask != null && !queryTask.isCancelled()) {
            queryTask.cancel(true);
        }
        super.stop();
    }

    /**
     * Called from onConnected; stopWorker runs before a new BrokerReceiveThread is assigned to
     * worker and started.
     */
    protected void startReceiving() {
        stopWorker();
        if (socketClient != null) {
            worker = new BrokerReceiveThread(socketClient);
            worker.start();
        }
    }

    /**
     * The company ID and service number are kept for the login that onConnected sends once the
     * socket reports success.
     */
    public void connectBroker(String brokerIp, int brokerPort, int companyId, String serviceNumber) {
        CcLog.debug("BrokerManager connect broker :" + brokerIp + ":" + brokerPort);
        connectState = CONNECT_BROKER;

        this.companyId = companyId;
        this.serviceNumber = serviceNumber;

        if (socketClient != null) {
            ((BrokerConnection) socketClient).connectBroker(brokerIp, brokerPort);
        }
    }

    /**
     * Returns false only when socketClient is null, that is, before init or after release.
     */
    private boolean connectInternal(String brokerIp, int brokerPort) {
        if (socketClient != null) {
            ((BrokerConnection) socketClient).connectBroker(brokerIp, brokerPort);
            return true;
        }
        return false;
    }

    /**
     * 执行查询总服务ip任务
     */
    public void startQuery() {
        // Query mode is set before the task starts, so the connection callbacks send the company
        // ID and report failures as toasts.
        connectState = CONNECT_QUERY;

        if (queryTask != null && !queryTask.isCancelled()) {
            queryTask.cancel(true);
        }

        queryTask = new BrokerQueryTask();
        queryTask.execute();
    }

    /**
     * Created while the singleton is constructed, so it uses the Looper of the thread that first
     * calls getInstance. The codes come from: 0 a connect error or RESULT_QUERY_OK, 1
     * RESULT_RUNNING, 2 RESULT_QUERY_IP_ERROR, 3 a closed connection, 4 a server-IP failure. Each
     * one shows its string and posts CodePacket(1) through notifyError.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 连接broker失败
            case 0:
                notifyError(R.string.cc_connect_broker_failed);
                break;
            case 1:
                notifyError(R.string.cc_already_login_broker);
                break;
            case 2:
                notifyError(R.string.cc_cannot_get_broker_ip);
                break;
            case 3:
                notifyError(R.string.cc_broker_io_exception);
                break;
            case 4:
                notifyError(R.string.cc_get_server_ip_failed);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onConnectionClosed() {
        // Every callback except onConnected calls stop first, which also cancels the query task
        // and clears queryRunning.
        stop();
        if (CONNECT_QUERY == connectState) {
            mHandler.sendEmptyMessage(3);
        } else {
            PathPacket pkt = new PathPacket(0);
            EventBus.getDefault().post(pkt);
        }
    }

    @Override
    public void onServerAddress(String serverAddress) {
        // The address from the broker goes out as a NamePacket name in query mode and as a
        // PathPacket path in direct mode.
        stop();
        if (CONNECT_QUERY == connectState) {
            NamePacket pkt = new NamePacket(3);
            pkt.setName(serverAddress);
            EventBus.getDefault().post(pkt);
        } else {
            PathPacket pkt = new PathPacket(3);
            pkt.setPath(serverAddress);
            EventBus.getDefault().post(pkt);
        }
    }

    @Override
    public void onServerIpFailed() {
        stop();
        if (CONNECT_QUERY == connectState) {
            mHandler.sendEmptyMessage(4);
        } else {
            PathPacket pkt = new PathPacket(2);
            EventBus.getDefault().post(pkt);
        }
    }

    @Override
    public void onConnected() {
        // Sends nothing after release. Otherwise it sends the mode's first packet and starts the
        // receive thread that reads the broker's reply.
        if (socketClient == null || mContext == null) {
            return;
        }
        if (CONNECT_QUERY == connectState) {
            ((BrokerConnection) socketClient).sendCompanyId(companyId);
        } else {
            String deviceId = HelperUtils.getDeviceId(mContext);
            String moduleId = DeviceUtil.getModel();
            ((BrokerConnection) socketClient).login(moduleId, deviceId, companyId, serviceNumber);
        }
        startReceiving();
    }

    @Override
    public void onConnectError() {
        stop();
        if (CONNECT_QUERY == connectState) {
            mHandler.sendEmptyMessage(0);
        } else {
            PathPacket pkt = new PathPacket(1);
            EventBus.getDefault().post(pkt);
        }
    }

    /**
     * Posted as PathPacket(13) whatever the mode, unlike the other callbacks.
     */
    @Override
    public void onServiceNumberRejected() {
        stop();
        PathPacket pkt = new PathPacket(13);
        EventBus.getDefault().post(pkt);
    }

    /**
     * 查询broker的地址和端口
     * 
     * @return 成功为true, 失败为false
     */
    private boolean queryBrokerAddress() {
        // Sends one form field, project_name, as a UTF-8 POST with 20-second connect and read
        // timeouts, and returns false on any exception or a non-200 status. A 200 body must be
        // JSON with broker_ip and broker_port; the port arrives as a string, so "8000" becomes
        // 8000. Both values are stored in the fields before they are validated, so they stay there
        // even when false is returned.
        HttpResponse response = null;
        String result = "";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs
                .add(new BasicNameValuePair("project_name", "CChelper-LenovoService"));

        UrlEncodedFormEntity urlEntity = null;
        try {
            urlEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            CcLog.error("" + e.getMessage());
        }
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("http://www.broker-query.example/index.php/Home/App/query_broker");
        httpPost.setEntity(urlEntity);

        CcLog.debug("broker start post");
        try {
            /**
             * 连接超时
             */
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
            /**
             * 传输过程中数据包之间间隔的最大时间
             */
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
            // 请求网络
            response = httpClient.execute(httpPost);

        } catch (Exception e) {
            e.printStackTrace();
            CcLog.error("" + e.getMessage());
        }
        CcLog.debug("broker finish post");
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            try {
                result = EntityUtils.toString(response.getEntity());
            } catch (IllegalStateException e) {
                e.printStackTrace();
                CcLog.error("" + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                CcLog.error("" + e.getMessage());
            }
            // The connection manager is shut down once the body has been read, and also on the
            // non-200 path below.
            httpClient.getConnectionManager().shutdown();
            JSONObject obj;
            try {
                obj = new JSONObject(result);
                CcLog.debug("json is " + obj.toString());
                if (obj.has("broker_ip") && obj.has("broker_port")) {
                    String brokerIp = obj.getString("broker_ip");
                    int brokerPort = Integer.valueOf(obj.getString("broker_port"));
                    this.brokerIp = brokerIp;
                    this.brokerPort = brokerPort;
                    if (NetUtils.isValidIp(this.brokerIp) && NetUtils.isValidPort(this.brokerPort)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            httpClient.getConnectionManager().shutdown();
        }
        return false;
    }

    /**
     * 错误通知
     * 
     * @param message
     *            错误信息
     */
    private void notifyError(int message) {
        // Nothing is shown or posted while there is no context, that is, before init or after
        // release.
        if (mContext != null) {
            ToastUtils.show(mContext, message);
            EventBus.getDefault().post(new CodePacket(1));
        }
    }

}
