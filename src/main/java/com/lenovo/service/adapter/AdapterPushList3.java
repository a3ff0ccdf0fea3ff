/*
 * Shows push cards in a list. Each row has a header entry built from the first item of a card's
 * content, with smaller entries below it for the remaining items. getView splits each card's
 * content, fills a recycled row through its ViewHolder, and builds the smaller entries with
 * addItemView. Taps either reach startActivity, which marks the item read and opens the detail
 * screen, or open a browser or a function, depending on the header item's content type. URL taps
 * also record a hit on a worker thread through RecordFuncHitTask.
 */
package com.lenovo.service.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.service.ActivityPushDetail3S;
import com.lenovo.service.R;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelLFBenefitCard;
import com.lenovo.service.model.ModelLFBenefitItem;
import com.lenovo.service.model.ModelLeFenBenefitPush;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdapterPushList3 extends BaseAdapter {
    private ModelLeFenBenefitPush push;
    // Taken when the list is handed over or changed, so a thread that loads more into it
    // changes no row count before the list view is told
    private int count;
    private Activity context;
    /**
     * Holds the row most recently built by addItemView; each call replaces it.
     */
    private View view;
    private LinearLayout lefen_second_news_ll;

    public AdapterPushList3(ModelLeFenBenefitPush push, Activity context) {
        this.push = push;
        this.context = context;
        count = push == null ? 0 : push.getCurrentSize();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        // The size is read here, just before the base call tells the list view, so getCount and
        // the redraw agree; a null push gives 0 rows.
        count = push == null ? 0 : push.getCurrentSize();
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return push == null ? null : push.getCardList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears the header title, image and click listener of a recycled row, so a card with no
     * content neither shows nor opens the previous card's header entry.
     */
    protected void resetViewHolder(ViewHolder hodler) {
        hodler.title.setText("");
        hodler.image.setBackgroundDrawable(null);
        hodler.rl_first.setOnClickListener(null);
    }

    @Override
    public View getView(int position, View cView, ViewGroup parent) {
        ModelLFBenefitCard card = push.getCardList().get(position);
        final List<ModelLFBenefitItem> listItem = card.getContent();
        final List<ModelLFBenefitItem> listItem2 = new ArrayList<ModelLFBenefitItem>();
        if (listItem != null) {
            // Collections.copy needs a destination at least as long as the source, so the list is
            // first filled with one null per item. Example: 3 items give 3 nulls, the copy
            // overwrites them, and removing index 0 leaves 2 smaller entries.
            Collections.addAll(listItem2, new ModelLFBenefitItem[listItem.size()]);
            Collections.copy(listItem2, listItem);

            if (listItem2.size() > 0) {
                listItem2.remove(0);
            }
        }
        ViewHolder hodler;
        Log.i("AdapterPushList3-postion", position + "");
        if (cView == null) {
            hodler = new ViewHolder();
            cView = LayoutInflater.from(context).inflate(R.layout.item_lefen_class, null);
            hodler.time = (TextView) cView.findViewById(R.id.lefen_time);
            hodler.title = (TextView) cView.findViewById(R.id.lefen_first_text);
            hodler.image = (ImageView) cView.findViewById(R.id.lefen_first_pic);
            hodler.ll_items = (LinearLayout) cView.findViewById(R.id.lefen_second_news);
            hodler.rl_first = (FrameLayout) cView.findViewById(R.id.lefen_first_news);
            cView.setTag(hodler);
            Log.i("AdapterPushList3-postion未创建View", position + "");
        } else {
            hodler = (ViewHolder) cView.getTag();
            resetViewHolder(hodler);
            // Drops the entries of the card this row showed before. Without this, new entries
            // would be appended after the old ones, and the index-based listener loop below would
            // attach to the old children.
            hodler.ll_items.removeAllViews();
            Log.i("AdapterPushList3-postion已创建View", position + "");

        }

        // Only a card with at least one item fills the header; for an empty or null list the
        // header stays as resetViewHolder left it on a recycled row.
        if (listItem != null && listItem.size() > 0) {
            hodler.time.setText(card.getPushTime());

            // The push time is written but the view is hidden, so it takes no space in the row.
            hodler.time.setVisibility(View.GONE);
            hodler.title.setText(listItem.get(0).getTitle());
            Util.textHeightChange(context, hodler.title, 48, 72);
            Util.setViewImage_toRoundCorner(hodler.image, listItem.get(0).getPic(), context);
            // Header taps branch on the first item's content type. Content opens the detail screen
            // through startActivity; a URL records a hit and opens the link in a browser; a
            // function passes the link to Util.startActivityForFunction; any other type does
            // nothing.
            hodler.rl_first.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int type = listItem.get(0).getContentType();
                    String title = listItem.get(0).getTitle();
                    switch (type) {

                        case Constants.PUSH_TYPE_CONTENT:
                            startActivity(listItem.get(0).getId());
                            break;
                        case Constants.PUSH_TYPE_URL:
                            new RecordFuncHitTask(context, "查看推送信息内容", title).execute();
                            Util.startBrowser(context, listItem.get(0).getLink());
                            break;

                        case Constants.PUSH_TYPE_FUNCTION:
                            Util.startActivityForFunction(context, listItem.get(0).getLink());
                            break;

                        default:
                            break;
                    }

                }
            });
        }

        // Builds one smaller entry per remaining item, in content order.
        for (int i = 0; i < listItem2.size(); i++) {
            hodler.ll_items.addView(addItemView(listItem2.get(i).getTitle(), listItem2.get(i).getPic()));
        }
        int j = 0;
        // This pass relies on that order: ll_items was emptied above, so child j is the view built
        // for item j and gets that item's id. Taps on these entries always go to startActivity,
        // whatever the item's content type.
        for (final ModelLFBenefitItem item : listItem2) {

            hodler.ll_items.getChildAt(j).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(item.getId());
                }
            });
            j++;
        }
        return cView;
    }

    private static class ViewHolder {
        private LinearLayout ll_second;
        private TextView time;
        private TextView title;
        private ImageView image;
        private LinearLayout ll_items;
        private FrameLayout rl_first;
    }

    /**
     * Inflates one entry showing the title and picture, sized wrap_content in both directions.
     */
    private View addItemView(String title, String pic) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view = LayoutInflater.from(context).inflate(R.layout.item_lefen_dynamic, null);
        TextView text_title = (TextView) view.findViewById(R.id.lefen_item_news_title);
        ImageView image_pic = (ImageView) view.findViewById(R.id.lefen_item_news_pic);

        text_title.setText(title);
        Util.setViewImage(image_pic, pic);
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Shows a two-button dialog built from the dialog_no_network strings and continues only if it
     * returns true. It then asks the data provider to mark the item read, only printing a socket
     * or abort failure. Finally it starts ActivityPushDetail3S with a fixed title, the item id and
     * the benefit notification type.
     */
    private void startActivity(int item_id) {
        boolean isOpen = Util.showDialogForTowButton(context,
                context.getString(R.string.dialog_no_network_title),
                context.getString(R.string.dialog_no_network_content),
                context.getString(R.string.dialog_no_network_agree),
                context.getString(R.string.dialog_no_network_quit));
        if (isOpen) {
            IDataProvider dataProvider = DataFactory.getInstance().getDataProvider();
            try {

                dataProvider.updatePushInfoStatusV3(context, item_id, Constants.PUSH_STATUS_READ);
            } catch (SocketNotConnectException e) {

                e.printStackTrace();
            } catch (AbortRequestException e) {
                e.printStackTrace();
            }
            Intent mIntent = new Intent(context, ActivityPushDetail3S.class);
            mIntent.putExtra("title", "乐粉福利");
            mIntent.putExtra("id", item_id);
            mIntent.putExtra("type", Constants.NOTIFICATION_TYPE_LEFEN_BENEFIT);
            context.startActivity(mIntent);

        }

    }

    /**
     * Records a function hit off the UI thread; the header tap passes the item's title as the
     * remark.
     */
    private static class RecordFuncHitTask extends AsyncTask<String, Void, String> {
        private Context context;
        private String funcName;
        private String remark;
        private IDataProvider provider = DataFactory.getInstance().getDataProvider();

        public RecordFuncHitTask(Context context, String funcName, String remark) {
            this.context = context;
            this.funcName = funcName;
            this.remark = remark;
        }

        @Override
        protected String doInBackground(String... names) {
            // Starts as the network-failure message, which a SocketNotConnectException leaves in
            // place; success sets null, and any other exception substitutes its own message.
            String result = "网络连接失败，请确认网络连接正常后重试！";
            try {
                provider.recordFuncHit(context, funcName, remark);
                result = null;
            } catch (SocketNotConnectException e) {

            } catch (Exception e) {
                result = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

        }

    }

}
