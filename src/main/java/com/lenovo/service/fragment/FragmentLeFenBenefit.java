/*
 * Shows the member center's LeFen benefit list. When the tab becomes visible with nothing loaded,
 * an AsyncTask fetches a ModelLeFenBenefitPush into the shared push field. On success it binds
 * that model to an AdapterPushList3 in the list. Scrolling near the end starts a plain thread that
 * asks the provider for more items on the same push object, then posts to iHandler so the adapter
 * refresh and the isLoading reset happen on the handler's thread. A tappable failure panel re-runs
 * the fetch, and onDestroy stores the newest id as read.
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
import com.lenovo.service.adapter.AdapterPushList3;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelLeFenBenefitPush;
import com.lenovo.service.view.CustomToast;
import com.lenovo.service.view.GifView;

/**
 * 成员中心-乐粉福利*
 */
public class FragmentLeFenBenefit extends BaseFragment {

    private TextView textView;
    private ImageView image_gif;
    private LinearLayout linear_gif;
    private GifView gv_loading;
    private LinearLayout linear_gif_loading;
    private ImageView image_gif_loading;
    private GifView gv_failed;
    /**
     * Message codes for iHandler: 1 means an extra page arrived, 2 carries an error text in obj.
     */
    private static final int LOAD_MORE_LIST = 1;
    private static final int SHOW_ERR_MSG = 2;

    private FragmentActivity activity;
    private View mMainView;
    private View headView;
    /**
     * Filled by the background fetch and read by the UI, the scroll loader and onDestroy; while it
     * or its card list is null, setUserVisibleHint starts a fetch.
     */
    public ModelLeFenBenefitPush push;
    private AdapterPushList3 adapter;
    /**
     * Set before the paging thread starts and cleared only in iHandler, so at most one extra page
     * is requested at a time.
     */
    private boolean isLoading;
    private ListView lv_push;
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached in onCreate so the view setup, tasks and threads below can use it; onCreate runs
        // before onCreateView.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        headView = inflater.inflate(R.layout.layout_lefen_class_headerview, null);
        mMainView = inflater.inflate(R.layout.activity_push_list3, container, false);

        NotificationManager manager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(Constants.NOTIFICATION_ID_NEW_PUSH);
        Intent i = activity.getIntent();
        // Copies a read flag from the launching intent into default preferences under a per-id
        // key; for id 5 the key is is_push_msg_read_5, and with no id extra it is
        // is_push_msg_read_0. Only a true flag is written, so a stored true is never reset here.
        int id = i.getIntExtra("id", 0);
        boolean isRead = i.getBooleanExtra("is_push_msg_read_" + id, false);
        if (isRead) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putBoolean("is_push_msg_read_" + id, true).commit();
        }

        textView = (TextView) mMainView.findViewById(R.id.fragment_policy_textcenter);
        textView.setText(Html.fromHtml("<u>" + getString(R.string.refresh) + "</u>"));
        image_gif = (ImageView) mMainView.findViewById(R.id.fragment_use_failed_img);
        linear_gif = (LinearLayout) mMainView.findViewById(R.id.fragment_use_failed_ll);
        // The failure panel doubles as a retry button; each tap starts a new fetch with its own
        // progress dialog.
        linear_gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new LoadingLeFenBenefitPushListTask(activity).execute(new String[0]);

            }
        });

        lv_push = (ListView) mMainView.findViewById(R.id.push_list_view);
        // Header and footer come from the same layout, and the list stays hidden until a fetch
        // succeeds.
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
                // totalItemCount includes the header and footer, so lists under 10 rows never
                // page. Otherwise paging starts within 4 rows of the end: with 20 rows, first
                // visible 10 and 6 visible, 16 >= 16 triggers loadMoreListItem, which drops repeat
                // calls itself.
                if (totalItemCount < 10) {
                    return;
                }
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 4) {
                    loadMoreListItem();
                }
            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A ViewPager can set the hint before the view exists, when the mMainView guard skips
        // loading; replaying it here lets the tab shown first load its data.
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
            // Fetches only while no card list is held, so returning to a loaded tab keeps its
            // list; each fetch also sends an enter_lefenbenefit tracking event.
            if (push == null || push.getCardList() == null) {
                Util.SendTrack(activity, "enter_lefenbenefit", Util.GET_PHONE_MODEL());
                LoadingLeFenBenefitPushListTask task = new LoadingLeFenBenefitPushListTask(activity);
                task.execute(new String[0]);
            }
        }
    }

    /**
     * One full fetch: the constructor shows the progress dialog, doInBackground fills push, and
     * onPostExecute chooses between the retry panel and binding the adapter.
     */
    private class LoadingLeFenBenefitPushListTask extends AsyncTask<String, Void, String> {
        private Activity context;
        private IDataProvider provider = DataFactory.getInstance().getDataProvider();

        public LoadingLeFenBenefitPushListTask(Activity context) {
            this.context = context;
            // The dialog is shown from the constructor, on the thread creating the task. Back
            // cancels it and reveals the retry panel while the task keeps running, but touches
            // outside do not.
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
            // This text survives SocketNotConnectException or an exception with no message; null
            // is returned whenever the provider call returns, even if it returned null.
            String msg = "网络连接失败，请确认网络连接正常后重试！";
            try {
                push = provider.getLefenFuliList(activity);
                msg = null;
            } catch (SocketNotConnectException e) {
                // keep the default network error message
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    msg = e.getMessage();
                }
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String errMsg) {
            dismissProgressDialog();
            // The dialog is dismissed first so it never outlives a finishing activity, but no
            // views change after that.
            if (activity.isFinishing()) return;
            if (errMsg != null) {
                // An "abort request" message is dropped silently, with neither toast nor retry
                // panel.
                if (!errMsg.equals("abort request")) {
                    CustomToast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    linear_gif.setVisibility(View.VISIBLE);
                }
            } else if (push == null) {
                CustomToast.makeText(context, getString(R.string.no_acc_msg), Toast.LENGTH_SHORT).show();
                linear_gif.setVisibility(View.VISIBLE);
            } else {
                // A missing or empty list, or a first card without content, counts as nothing to
                // show: the retry panel appears and the list stays hidden.
                if (push.getCardList() == null || push.getCardList().size() == 0
                        || push.getCardList().get(0).getContent() == null) {
                    linear_gif.setVisibility(View.VISIBLE);
                    return;
                }
                linear_gif.setVisibility(View.GONE);
                lv_push.setVisibility(View.VISIBLE);
                // A new adapter is made per successful fetch and kept for notifyDataSetChanged
                // after paging.
                adapter = new AdapterPushList3(push, context);
                lv_push.setAdapter(adapter);
            }
        }
    }


    /***
     * 加载更多消息
     */
    private void loadMoreListItem() {
        // Paging needs a loaded model that reports more items and no page already in flight.
        if (push == null || !push.isHasMore() || isLoading) return;
        isLoading = true;
        new Thread() {
            public void run() {
                try {
                    // The provider gets the current push object, and the adapter built over that
                    // same object is then refreshed, so new rows can only appear through it.
                    DataFactory.getInstance().getDataProvider().getMoreLefenFuliList(activity, push);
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
     * Built with the fragment, so handleMessage runs on the looper of the thread that created it;
     * both cases clear isLoading so scrolling can page again.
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The newest id is saved as the read marker under my_message_read_id only when cards were
        // loaded; the class fragment writes the same key.
        if (push != null && push.getCardList() != null && push.getCardList().size() > 0) {
            prefs.edit().putString("my_message_read_id", String.valueOf(push.getCurrentMaxId()))
                    .commit();
        }
        super.onDestroy();
    }
}
