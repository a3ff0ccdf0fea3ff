/*
 * Shows the member center's LeFen class list, using the same load, page and retry flow as the
 * benefit tab. It differs in its provider calls, its tracking event and its AdapterLeFenClass.
 * Becoming visible with no card list runs LoadingLeFenClassPushListTask, which stores the result
 * in push and, if the first card has content, binds it to the list. Scrolling within 4 rows of the
 * end runs loadMoreListItem on a worker thread, whose outcome reaches iHandler through
 * notifyDataChange. The failure panel retries, and onDestroy records the newest id.
 */
package com.lenovo.service.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.BaseFragment;
import com.lenovo.service.R;
import com.lenovo.service.adapter.AdapterLeFenClass;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelLeFenBenefitPush;
import com.lenovo.service.view.CustomToast;
import com.lenovo.service.view.GifView;

/**
 * 成员中心-乐粉课堂*
 */
public class FragmentLeFenClass extends BaseFragment {

    private TextView textView;
    private ImageView image_gif;
    private LinearLayout linear_gif;
    private GifView gv_loading;
    private LinearLayout linear_gif_loading;
    private ImageView image_gif_loading;
    private GifView gv_failed;
    /**
     * What codes for iHandler: 1 refreshes the adapter after a page, 2 toasts the text in obj.
     */
    private static final int LOAD_MORE_LIST = 1;
    private static final int SHOW_ERR_MSG = 2;

    private FragmentActivity activity;
    private View mMainView;
    private View headView;
    /**
     * Shared between the background fetch, the paging thread and the UI; null or a null card list
     * means the tab still needs loading.
     */
    public ModelLeFenBenefitPush push;
    private AdapterLeFenClass adapter;
    /**
     * Guards against overlapping page requests: raised before the worker starts, lowered only when
     * iHandler handles its result.
     */
    private boolean isLoading;
    private ListView lv_push;
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept from onCreate because the view code, the task and the worker thread all need a
        // Context.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        headView = inflater.inflate(R.layout.layout_lefen_class_headerview, null);
        mMainView = inflater.inflate(R.layout.activity_push_list3, container, false);
        NotificationManager manager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening this tab removes the pending new-push notification.
        manager.cancel(Constants.NOTIFICATION_ID_NEW_PUSH);
        Intent i = activity.getIntent();
        int id = i.getIntExtra("id", 0);
        // The intent may carry a per-id read flag, such as is_push_msg_read_7 for id 7, or
        // is_push_msg_read_0 when id is absent. Only a true value is persisted, so this never
        // clears a stored flag.
        boolean isRead = i.getBooleanExtra("is_push_msg_read_" + id, false);
        if (isRead) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putBoolean("is_push_msg_read_" + id, true).commit();
        }
        textView = (TextView) mMainView.findViewById(R.id.fragment_policy_textcenter);
        textView.setText(Html.fromHtml("<u>" + getString(R.string.refresh) + "</u>"));
        image_gif = (ImageView) mMainView.findViewById(R.id.fragment_use_failed_img);
        linear_gif = (LinearLayout) mMainView.findViewById(R.id.fragment_use_failed_ll);
        // Tapping the failure panel retries the whole fetch, showing the progress dialog again.
        linear_gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new LoadingLeFenClassPushListTask(activity).execute(new String[0]);
            }
        });

        lv_push = (ListView) mMainView.findViewById(R.id.push_list_view);
        // The same layout serves as header and footer; the list is hidden until data binds.
        lv_push.addHeaderView(headView);
        lv_push.addFooterView(inflater.inflate(R.layout.layout_lefen_class_headerview, null));
        lv_push.setVisibility(View.GONE);
        lv_push.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Header and footer are counted in totalItemCount, so fewer than 10 rows disables
                // paging. Example: 30 rows, first visible 20, 6 visible gives 26 >= 26, which
                // calls loadMoreListItem; its own guard drops repeats while a page loads.
                if (totalItemCount < 10) {
                    return;
                }
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 4) {
                    loadMoreListItem();
                }
            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // When the hint was already true before the view existed, the earlier call skipped
        // loading; calling again now starts the first fetch.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
        return mMainView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        //切换tab是否可见
        if (isVisibleToUser && mMainView != null) {
            // A tab whose card list is already loaded is not fetched again; each fetch sends the
            // enter_lefenclass tracking event.
            if (push == null || push.getCardList() == null) {
                Util.SendTrack(activity, "enter_lefenclass", Util.GET_PHONE_MODEL());
                LoadingLeFenClassPushListTask task = new LoadingLeFenClassPushListTask(activity);
                task.execute(new String[0]);
            }
        }
    }

    /**
     * Constructor shows the dialog, doInBackground stores the provider's result in push, and
     * onPostExecute shows either the retry panel or the bound list.
     */
    private class LoadingLeFenClassPushListTask extends AsyncTask<String, Void, String> {
        private Activity context;
        private IDataProvider provider = DataFactory.getInstance().getDataProvider();

        public LoadingLeFenClassPushListTask(Activity context) {
            this.context = context;
            // Back can cancel the dialog, which only reveals the retry panel while the fetch keeps
            // going; outside touches are ignored.
            showProgressDialog(null, getString(R.string.service_policy_loading_msg));
            getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    linear_gif.setVisibility(View.VISIBLE);
                }
            });
            getProgressDialog().setCancelable(true);
            getProgressDialog().setCanceledOnTouchOutside(false);
        }

        @Override
        protected String doInBackground(String... str) {
            // This text survives when SocketNotConnectException, or an exception without a
            // message, is thrown. A null result signals that the fetch returned normally.
            String msg = "网络连接失败，请确认网络连接正常后重试！";
            try {
                push = provider.getLefenClassList(activity);
                msg = null;
            } catch (SocketNotConnectException e) {
                // keep the default network error message
            } catch (Exception e) {
                // A message from any other exception replaces the default text.
                if (e.getMessage() != null) {
                    msg = e.getMessage();
                }
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String errMsg) {
            dismissProgressDialog();
            // Dismissal comes first so the dialog always closes, even when the activity is
            // finishing and nothing else is updated.
            if (activity.isFinishing()) return;
            if (errMsg != null) {
                // An "abort request" result changes nothing on screen.
                if (!errMsg.equals("abort request")) {
                    CustomToast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    linear_gif.setVisibility(View.VISIBLE);
                }
            } else if (push == null) {
                // No error but no model: toast the no_acc_msg text and offer a retry.
                CustomToast.makeText(context, getString(R.string.no_acc_msg), Toast.LENGTH_SHORT).show();
                linear_gif.setVisibility(View.VISIBLE);
            } else {
                // An empty or missing card list, or a first card with null content, leaves the
                // list hidden and shows the retry panel.
                if (push.getCardList() == null || push.getCardList().size() == 0
                        || push.getCardList().get(0).getContent() == null) {
                    linear_gif.setVisibility(View.VISIBLE);
                    return;
                }
                linear_gif.setVisibility(View.GONE);
                lv_push.setVisibility(View.VISIBLE);
                // The adapter is replaced on every successful fetch and reused for paging
                // refreshes.
                adapter = new AdapterLeFenClass(push, context);
                lv_push.setAdapter(adapter);
            }
        }
    }


    /***
     * 加载更多消息
     */
    private void loadMoreListItem() {
        // Returns at once without a loaded model, when the model reports no more items, or while a
        // page is in flight.
        if (push == null || !push.isHasMore() || isLoading) return;
        isLoading = true;
        new Thread() {
            public void run() {
                try {
                    // The current push object goes to the provider, then the adapter over that
                    // object is refreshed; any exception's message travels to iHandler for a
                    // toast.
                    DataFactory.getInstance().getDataProvider().getMoreLefenClassList(activity, push);
                    notifyDataChange(LOAD_MORE_LIST, "");
                } catch (Exception e) {
                    notifyDataChange(SHOW_ERR_MSG, e.getMessage());
                }
            }
        }.start();
    }

    private void notifyDataChange(int type, String errMsg) {
        Message msg = iHandler.obtainMessage();
        msg.what = type;
        msg.obj = errMsg;
        iHandler.sendMessage(msg);
    }

    /**
     * Created with the fragment, this handler runs handleMessage on the looper of that thread;
     * clearing isLoading in both cases lets the next scroll page again.
     */
    private Handler iHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_MORE_LIST:
                    adapter.notifyDataSetChanged();
                    isLoading = false;
                    break;
                case SHOW_ERR_MSG:
                    if (msg.obj != null) {
                        CustomToast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    isLoading = false;
                    break;
            }
            super.handleMessage(msg);
        }

    };


    @Override
    public void onDestroy() {
        // With loaded cards, the newest id is written as a string under my_message_read_id, the
        // same key the benefit tab uses.
        if (push != null && push.getCardList() != null && push.getCardList().size() > 0) {
            prefs.edit().putString("my_message_read_id", String.valueOf(push.getCurrentMaxId()))
                    .commit();
        }
        super.onDestroy();
    }
}
