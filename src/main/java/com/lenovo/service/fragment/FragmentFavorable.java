/*
 * Shows the user's coupon. On view creation it displays a redemption code read from the device,
 * starts a server check on a worker thread, and waits for the result on a Handler created on the
 * UI thread. A successful check fills in the coupon amount, the 2D code image and the "used"
 * badge, then loads service stations. The progress dialog opened at the start is either closed or
 * passed on to LocationUtil for the station query. The inner root view is kept in a static field
 * so other code can reach it through getRootView.
 */
package com.lenovo.service.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.BaseFragment;
import com.lenovo.service.R;
import com.lenovo.service.adapter.StationAdapter;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.LocationUtil;
import com.lenovo.service.data.LotteryCardInfoJsonUtil;
import com.lenovo.service.data.StateInfoJsonUtil;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.LotteryCardInfoEntity;
import com.lenovo.service.model.StateInfoEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;

public class FragmentFavorable extends BaseFragment {

	private TextView               favorable_content;
    private ListView               listview_station;
    private LocationUtil           locationUtil;
    private Button                 btn_buy_worranty;
    private ImageView              tow_dimention_card;
    private FragmentActivity       activity;
    /**
     * Shared loader plus options that cache in memory and on disc; used only for the 2D code
     * image.
     */
    private ImageLoader            _imageloader = ImageLoader.getInstance();
    DisplayImageOptions            _options = new DisplayImageOptions.Builder().cacheInMemory()
            .cacheOnDisc().displayer(new SimpleBitmapDisplayer()).build();

    private ImageView               already_use;
    private SharedPreferences      shared;
    /**
     * Static, so each onCreateView overwrites it, and it stays reachable through getRootView after
     * this fragment's view is gone.
     */
    private static View      rootView;
    private View          mMainView;

    @Override
    public void onAttach(Activity activity) {
          super.onAttach(activity);
          Log.i("Fragment", "Favorable__onAttach");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          Log.i("Fragment", "Favorable__onCreate");
          // Set in onCreate, before onCreateView, so initeViews and the handler can use it.
          activity = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
          Log.i("Fragment", "Favorable__onCreateView");
          mMainView = inflater.inflate(R.layout.favorable_tab, container, false);
		// Must be set before the check finishes, because the first-entry path of getStationData
		// makes this view visible.
		rootView = mMainView.findViewById(R.id.root_view);
          initeViews(mMainView);
          return mMainView;
    }
    
    public static View getRootView() {
		return FragmentFavorable.rootView;
	}
    
    private void initeViews(View view) {
    	
    	// Shown first so the dialog covers the lookup. It is dismissed when the check fails and on
    	// the first-entry path of getStationData. Otherwise it is handed to LocationUtil.
    	initProgress();
        favorable_content = (TextView) view.findViewById(R.id.favorable_content);
        tow_dimention_card = (ImageView) view.findViewById(R.id.tow_dimention_card);
        already_use = (ImageView)view.findViewById(R.id.already_use);
        listview_station = (ListView) view.findViewById(R.id.favorable_station);
        btn_buy_worranty = (Button) view.findViewById(R.id.favorable_buy_worranty);
        // The same value is both shown to the user and sent to the server as sn.
        final String cardNumber = LotteryCardInfoJsonUtil
				.GetAndroidId(activity);
		TextView tv_card_number = (TextView) view
				.findViewById(R.id.tv_card_number);
		// The code is rendered underlined after the label.
		tv_card_number.setText(Html.fromHtml("兑换码:<u>" + cardNumber + "</u>"));
		tv_card_number.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs for every touch event (down, moves, up), so one tap can copy and toast more
				// than once; returning false leaves the event unconsumed.
				copyToClipbord(cardNumber, activity);
				Toast.makeText(activity, "兑换码已复制至剪贴板", Toast.LENGTH_SHORT).show();
				return false;
			}
		});
        btn_buy_worranty.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                 activity.startActivity(Util.getWarratyIntent(activity));
            }
        });
        // The check reports back only through _handler_ui; the application context is used there
        // only to read the server address.
        CheckLotteryCardInfo(activity.getApplicationContext(), _handler_ui, cardNumber);
    }

    @SuppressLint("NewApi")
	public static void copyToClipbord(String content, Context context)
    {
    	int android_sdk_int = Build.VERSION.SDK_INT;
        // Levels up to and including 11 use the android.text clipboard, higher levels the
        // android.content one; both store the trimmed text.
        if(android_sdk_int <= 11){
        	ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
		    cmb.setText(content.trim()); 
		    
        }else{
        		android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
    		    cmb.setText(content.trim());
        }
    }
    
    /**
     * Created on the thread that builds the fragment, so results are handled on the UI thread.
     * what 0 (a failed check, with the server message if any) closes the dialog. what 1 carries the card entity.
     */
    private Handler                _handler_ui = new Handler() {
          public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                        case 0:
                              // Only closes the dialog; the server message carried in obj is not
                              // shown.
                              dismissProgressDialog();
                              break;
                        case 1:
                            try {
                                LotteryCardInfoEntity entity_lotterycard = (LotteryCardInfoEntity) msg.obj;
                                String str = activity.getString(R.string.favorable_content);
                                String strFormat;
                                // A value with a dot, such as "50.00", is parsed and truncated to
                                // 50, then formatted into the favorable_content resource; a value
                                // without one, such as "50", goes into the fixed sentence
                                // unchanged.
                                if (entity_lotterycard.getAwardsvalue().contains(".")) {
	                                Double d = Double.valueOf(entity_lotterycard.getAwardsvalue());
	                                strFormat = String.format(str, d.intValue());
								} else {
									strFormat = "恭喜！您获得"+entity_lotterycard.getAwardsvalue()+"元优惠券！扫描下述二维码可抵扣现金购物，亦可直接在线购买延长保修。";
								}
                                favorable_content.setText(strFormat);
                                
                                // The image URL is the server base, then "/", then the barcode
                                // path from the entity.
                                _imageloader.displayImage(getLotteryServer(activity)+"/"+entity_lotterycard.getBarcode2d(), tow_dimention_card,_options);
                                // Only the exact value "1" shows the badge; any other value leaves
                                // the layout's default.
                                if(entity_lotterycard.getIsexchanged().equals("1"))
                                {
                                    already_use.setVisibility(View.VISIBLE);
                                    already_use.setBackgroundResource(R.drawable.already_use);
                                }
                                
                                // Stations load only after the card is shown; any exception in
                                // this block, such as a null field, closes the dialog instead.
                                getStationData();
                            } catch (Exception e) {
                                dismissProgressDialog();
                            }

                        default:
                              break;
                }
          }

    };
    private void getStationData() {

    	// The flag defaults to true. On the first visit the stations come straight from
    	// LocationUtil.getStation(), the root view is shown, the flag is cleared and the dialog is
    	// closed. Every later visit runs a fresh query and passes the still-open dialog along.
    	shared = activity.getSharedPreferences("isFirstTimeEnterFavorable",Context.MODE_PRIVATE);
		boolean isFirstTime = shared.getBoolean("isFirstTimeEnter", true);
		if (isFirstTime) {
			StationAdapter stationAdapter = new StationAdapter(LocationUtil.getStation(),
					getActivity());
			listview_station.setAdapter(stationAdapter);
			listview_station.requestFocus(); 
			Util.setViewVisible(getRootView());
			// commit writes synchronously, so the flag is stored before the dialog closes.
			shared.edit().putBoolean("isFirstTimeEnter", false).commit();
			 dismissProgressDialog();
		} else {
			locationUtil = new LocationUtil(getActivity(), getProgressDialog(),
					listview_station, 2);
			locationUtil.startQueryStation();
		}

	 }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          switch (requestCode) {
          // REQUEST_CODE_GET_PC2 re-runs the station query when the user returns.
          case Constants.REQUEST_CODE_GET_PC2:// 返回后重新查询网点
                // Reuses the LocationUtil built on the later-visit path of getStationData.
                locationUtil.startQueryStation();
                break;

          }
    }

	/**
	 * Static and self-contained: it needs only the context, handler and code passed in. The
	 * blocking network call runs on a new plain thread, and results reach the caller on the
	 * handler's thread.
	 */
	public static void CheckLotteryCardInfo(final Context param_context,
			final Handler param_handler, final String param_sn) {

		new Thread() {

			@Override
			public void run() {
				super.run();
				try {
					HashMap<String, String> parmas = new HashMap<String, String>();
					// String.valueOf turns a null code into the text "null" instead of throwing.
					parmas.put("sn", String.valueOf(param_sn));
					String string_resault = LotteryCardInfoJsonUtil
							.dopost(
									parmas,
									getLotteryServer(param_context) + "/mobileapi/CustomerCenter/Lottery.aspx?op=check");
					// The same response string is parsed twice, once for the state code and once
					// for the card fields.
					StateInfoEntity entity_state = StateInfoJsonUtil
							.AnalyzeStateInfo(string_resault);
					Message current_message = new Message();
					// Code 1 means the card data is parsed from the same response. Any other code
					// sends the message text. An exception sends an empty 0.
					if (entity_state.getCode() == 1) {
						current_message.what = 1;
						current_message.obj = LotteryCardInfoJsonUtil
								.AnalyzeLotteryCardInfo(string_resault);
					} else {
						current_message.what = 0;
						current_message.obj = entity_state.getMsg();
					}
					param_handler.sendMessage(current_message);
				} catch (Exception e) {
					// Any exception, whether from the network, parsing or a null state entity,
					// ends as an empty what 0, the same as a failed check.
					param_handler.sendEmptyMessage(0);
				}

			}
		}.start();

	}
	/**
	 * The coupon server (check and 2D code images): default preference "lottery_server".
	 */
	public static String getLotteryServer(Context context) {
		// Callers append paths that start with "/", so a stored address should not end with a
		// slash.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("lottery_server", "http://203.0.113.10");
	}

	private void initProgress() {
		// The dialog has no title, only this message.
		showProgressDialog(null, "查询您的优惠券");
		 getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
          	  // Cancelling the dialog ends the whole activity, not just the dialog.
          	  getActivity().finish();
            }
        });
         // Back can cancel the dialog, but touches outside it cannot.
         getProgressDialog().setCancelable(true);
         getProgressDialog().setCanceledOnTouchOutside(false);
	}

    /**
     * This and the remaining lifecycle overrides only call super and log their own names under the
     * tag "Fragment".
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
          super.onActivityCreated(savedInstanceState);
          Log.i("Fragment", "Favorable__onActivityCreated");
          
    }

    @Override
    public void onStart() {
          super.onStart();
          Log.i("Fragment", "Favorable__onStart");
    }

    @Override
    public void onResume() {
          super.onResume();
          Log.i("Fragment", "Favorable__onResume");
    }

    @Override
    public void onPause() {
          super.onPause();
          Log.i("Fragment", "Favorable__onPause");
    }

    @Override
    public void onStop() {
          super.onStop();
          Log.i("Fragment", "Favorable__onStop");
    }

    @Override
    public void onDestroyView() {
          super.onDestroyView();
          Log.i("Fragment", "Favorable__onDestroyView");
    }

    @Override
    public void onDestroy() {
          super.onDestroy();
          Log.i("Fragment", "Favorable__onDestroy");
    }

    @Override
    public void onDetach() {
          super.onDetach();
          Log.i("Fragment", "Favorable__onDetach");
    }

}
