/*
 * Binds each card of a benefit push to one list row, showing the card's first item as a headline
 * with a rounded picture and every later item as an inflated sub-row in a linear layout. The row
 * count is a cached value that is refreshed only in the constructor and in notifyDataSetChanged.
 * Rows are recycled through a ViewHolder stored as the view's tag, and a recycled row is reset and
 * emptied before it is filled again. Tapping the headline or a sub-row passes that item's id to
 * startActivity, which marks the item read and opens the detail screen.
 */
package com.lenovo.service.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelLFBenefitCard;
import com.lenovo.service.model.ModelLFBenefitItem;
import com.lenovo.service.model.ModelLeFenBenefitPush;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdapterLeFenClass extends BaseAdapter {

	private ModelLeFenBenefitPush push;
	// Taken when the list is handed over or changed, so a thread that loads more into it
	// changes no row count before the list view is told
	private int count;
	private Activity context;
	/**
	 * Holds the most recently inflated sub-row and is overwritten on every addItemView call.
	 */
	private View view;
	private LinearLayout lefen_second_news_ll;

	public AdapterLeFenClass(ModelLeFenBenefitPush push,Activity context) {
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
		// The count is refreshed before super is called, so the list view reads the new size when
		// it relayouts.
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
	 * Clears the headline text, picture and click listener so a recycled row keeps none of the
	 * previous card's headline.
	 */
	protected void resetViewHolder(ViewHolder hodler) {
		hodler.title.setText("");
		hodler.image.setBackgroundDrawable(null);
		hodler.rl_first.setOnClickListener(null);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		final ModelLFBenefitCard card = push.getCardList().get(position);
		final List<ModelLFBenefitItem> listItem = card.getContent();

		// 除第一项外的其余内容
		List<ModelLFBenefitItem> listItem2 = new ArrayList<ModelLFBenefitItem>();
		if(listItem != null){
			// Collections.copy needs a destination at least as long as the source, so the list is
			// first padded with nulls; for 3 items it gets 3 nulls, then 3 copies, and removing
			// the first leaves 2 sub-items.
			Collections.addAll(listItem2,new ModelLFBenefitItem[listItem.size()]);
			Collections.copy(listItem2,listItem);
			if(listItem2.size() > 0){
				 listItem2.remove(0);
			}
		}

		Log.i("AdapterPushList3-postion", position+"");
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_lefen_class, null);
			holder.time = (TextView) convertView.findViewById(R.id.lefen_time);
			holder.title = (TextView) convertView
					.findViewById(R.id.lefen_first_text);
			holder.image = (ImageView) convertView
					.findViewById(R.id.lefen_first_pic);
			holder.ll_items = (LinearLayout) convertView
					.findViewById(R.id.lefen_second_news);
			holder.rl_first = (FrameLayout) convertView
					.findViewById(R.id.lefen_first_news);

			convertView.setTag(holder);
			Log.i("AdapterPushList3-postion未创建View", position+"");
			
		} else {
			holder = (ViewHolder) convertView.getTag();
			resetViewHolder(holder);
			// Sub-rows are appended below, so without this a recycled row would keep the previous
			// card's sub-rows and gain new ones.
			holder.ll_items.removeAllViews();
			Log.i("AdapterPushList3-postion已创建View", position+"");
		}

		// 每项显示内容
		if( listItem != null && listItem.size() > 0) {
			
			holder.time.setText(card.getPushTime());
			
			// 隐藏推送日期标签
			holder.time.setVisibility(View.GONE);
			
			holder.title.setText(listItem.get(0).getTitle());
			Util.textHeightChange(context, holder.title, 48, 72);

			Util.setViewImage_toRoundCorner(holder.image, listItem.get(0).getPic(), context);
			
			holder.rl_first.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// listItem is final and captured, so the click opens the headline item of the
					// card bound at this moment.
					startActivity(listItem.get(0).getId());
				}
			});
		}
		
		//添加动态视图
		for(int i =0 ; i<listItem2.size() ;i++){
			// Sub-rows are added in listItem2 order, so child j of ll_items lines up with item j
			// in the loop below.
			holder.ll_items.addView(addItemView(listItem2.get(i).getTitle(),listItem2.get(i).getPic()));
		}
		
		int j = 0 ;
		for(final ModelLFBenefitItem item : listItem2){
			// getChildAt(j) relies on the children matching listItem2 one to one, as built by the
			// loop above on the emptied layout.
			holder.ll_items.getChildAt(j).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(item.getId());
				}
			});
			j++;
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView time;
		private TextView title;
		private ImageView image;
		private LinearLayout ll_second;
		private LinearLayout ll_items;
		private FrameLayout rl_first;
	}
	
	/**
	 * Inflates one sub-row with wrap_content size, fills its title and loads its picture through
	 * Util.setViewImage.
	 */
	private View addItemView(String title,String pic){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view = LayoutInflater.from(context).inflate(R.layout.item_lefen_dynamic, null);
		TextView text_title = (TextView)view.findViewById(R.id.lefen_item_news_title);
		ImageView image_pic = (ImageView)view.findViewById(R.id.lefen_item_news_pic);
		text_title.setText(title);
		Util.setViewImage(image_pic,pic);
		view.setLayoutParams(lp);
		return view;
	}
	/**
	 * Does nothing unless the two-button dialog helper returns true. A failed status update only
	 * prints its stack trace and the detail screen still opens, receiving the fixed title, the
	 * item id and the class notification type.
	 */
	private void startActivity(int item_id) {
		
		// 提示用户手机没有联网功能
		if (Util.showDialogForTowButton(context,
				context.getString(R.string.dialog_no_network_title),
				context.getString(R.string.dialog_no_network_content),
				context.getString(R.string.dialog_no_network_agree),
				context.getString(R.string.dialog_no_network_quit))) {

			// 更新推送信息状态
			try {
				DataFactory.getInstance().getDataProvider()
						.updatePushInfoStatusV3(context, item_id, Constants.PUSH_STATUS_READ);
			} catch (SocketNotConnectException e1) {
				e1.printStackTrace();
			} catch (AbortRequestException e1) {
				e1.printStackTrace();
			}
			Intent intent = new Intent(context,
					ActivityPushDetail3S.class);
			intent.putExtra("title", "乐粉学堂");
			intent.putExtra("id", item_id);
			intent.putExtra("type", Constants.NOTIFICATION_TYPE_LEFEN_CLASS);
			context.startActivity(intent);

		}
	}
}
