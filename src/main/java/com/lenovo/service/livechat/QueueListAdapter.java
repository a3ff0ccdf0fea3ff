/*
 * Backs the department list with a JSON array, one row per department showing its name, an online
 * or offline label and the waiting count. Rows are inflated once and reused through ViewHolder,
 * being cleared and refilled on each getView. Rows whose "id" differs from queueId are made
 * invisible, so only the selected queue shows. Callers set the data and ID and then call
 * notifyDataSetChanged.
 */
package com.lenovo.service.livechat;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsavex.framework.exjson.ExJSONArray;
import com.lenovo.service.R;

import org.json.JSONException;
import org.json.JSONObject;

public class QueueListAdapter extends BaseAdapter {

	protected LayoutInflater m_Inflater;
	protected ExJSONArray m_QueueData;
	/**
	 * Defaults to 0. getView hides every row whose "id" differs from it.
	 */
	protected int queueId;
	
	public int getQueueId() {
		return queueId;
	}

	public void setQueueId(int queueId) {
		this.queueId = queueId;
	}

	public void setQueueData(ExJSONArray theData) {
		m_QueueData = theData;
	}

	public ExJSONArray getQueueData() {
		// Before any data is set this empty array makes getCount return 0.
		if (m_QueueData == null) {
			m_QueueData = new ExJSONArray();
		}
		return m_QueueData;
	}

	@Override
	public int getCount() {
		return getQueueData().length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject oItem = null;
		try {
			ExJSONArray oData = getQueueData();
			// A position past the end yields null instead of throwing. A negative one throws
			// inside the try and also yields null.
			if (oData.length() > position) {
				oItem = oData.getJSONObject(position);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oItem;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder oHolder;
		if (convertView == null) {
			oHolder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.chat_queueitem, parent,
					false);
			initViewHolder(oHolder, convertView);
			convertView.setTag(oHolder);
		} else {
			oHolder = (ViewHolder) convertView.getTag();
			// A reused row is blanked before refilling, so a field that fails to parse shows empty
			// text rather than the text of another department.
			resetViewHolder(oHolder);
		}
		buildViewHolder(oHolder, position);

		// Only the row of the selected queue is visible.
		JSONObject obj=(JSONObject) getItem(position);
		try {
			// INVISIBLE keeps the row's height. With queueId 3 and rows with ids 1, 2 and 3, the
			// first two leave blank gaps above the visible third. If "id" is missing, the view
			// keeps whatever visibility it had.
			if(obj.getInt("id")!=queueId){
				convertView.setVisibility(View.INVISIBLE);	
			}else{
				convertView.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			Log.e("queue adapter", e.getLocalizedMessage(), e);
		}

		return convertView;
	}

	protected void initViewHolder(ViewHolder p_ViewHolder, View p_ConvertView) {
		p_ViewHolder.m_DepartmentNameView = (TextView) p_ConvertView
				.findViewById(R.queue_item.queueName);

		p_ViewHolder.m_OperatorCountView = (TextView) p_ConvertView
				.findViewById(R.queue_item.online);

		p_ViewHolder.m_SessionCountView = (TextView) p_ConvertView
				.findViewById(R.queue_item.waiting);
	}

	protected void resetViewHolder(ViewHolder p_ViewHolder) {
		p_ViewHolder.m_DepartmentNameView.setText(null);
		p_ViewHolder.m_OperatorCountView.setText(null);
		p_ViewHolder.m_SessionCountView.setText(null);
	}

	protected void buildViewHolder(ViewHolder p_ViewHolder, int p_ItemIndex) {
		JSONObject oQueue = (JSONObject) getItem(p_ItemIndex);
		try {
			// All three fields share one try, so a missing "name" leaves the counts blank as well.
			String oDepartmentName = oQueue.getString("name");
			p_ViewHolder.m_DepartmentNameView.setText(oDepartmentName);
			int operCont = oQueue.getInt("operator_count");
			// An operator_count of 0 gives the offline label, and any other value gives the online
			// one.
			if (operCont == 0)
				p_ViewHolder.m_OperatorCountView.setText("坐席离线");
			else
				p_ViewHolder.m_OperatorCountView.setText("坐席在线");
			int waitCount = oQueue.getInt("session_count");
			p_ViewHolder.m_SessionCountView.setText(String.valueOf(waitCount));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public LayoutInflater getInflater() {
		if (m_Inflater == null) {
			// Inflates with the application context rather than the hosting activity.
			Context oContext = LivechatApplication.getContext();
			m_Inflater = LayoutInflater.from(oContext);
		}
		return m_Inflater;
	}

	/**
	 * Holds the three TextViews so findViewById runs only when a row is first inflated.
	 */
	protected static class ViewHolder {
		TextView m_DepartmentNameView;
		TextView m_OperatorCountView;
		TextView m_SessionCountView;
	}

}
