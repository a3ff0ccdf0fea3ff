/*
 * Manages a ListView fed by a data model and an adapter, with a header row for loading newer items
 * and a footer row for loading older ones. The constructor stores its parts and then runs
 * initView, initAdapter and bindEvent in that order. Taps on the header or footer start background
 * loads; taps on other rows go to subclass hooks. Each load runs the model call in an AsyncTask,
 * then on the UI thread calls completeLoad, refreshes the adapter and updates the header or
 * footer. Boolean flags and a tag map stop a second load of the same kind from starting while one
 * is still running.
 */
package com.lenovo.service.bbs.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lenovo.service.bbs.activity.ActivityBase;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.model.DataModelBase;
import com.lenovo.service.bbs.utility.AppUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public abstract class ListViewManagerBase extends ViewBase {
	public final static int MESSAGE_LOAD_DATA_SUCCESS = 10;
	public final static int MESSAGE_LOAD_DATA_FAILURE = 20;
	
	public interface OnMessageListener {
		void onMessage(int p_Message);
	}
	
	/**
	 * The setters must run first because initView reads the activity and layout ID. initView must
	 * run before the other two because both read the m_ListView it creates. Subclass overrides of
	 * these methods run before the subclass's own field initializers.
	 */
	public ListViewManagerBase(ActivityBase p_ActivityBase, int p_LayoutResourceID, DataModelBase p_DataModel, ListAdapterBase p_Adapter) {
		setActivity(p_ActivityBase);
		setLayoutResourceID(p_LayoutResourceID);
		setDataModel(p_DataModel);
		setAdapter(p_Adapter);
		
		initView();
		initAdapter();
		bindEvent();
	}
	
	/**
	 * 被点击了,由子类实现
	 * 
	 * @param p_Position
	 * @param p_ItemID
	 * @param p_DataItem
	 */
	protected void onItemClick(int p_Position, long p_ItemID, ExtJSONObject p_DataItem) {
	}
	
	/**
	 * 被长点击了,由子类实现
	 * 
	 * @param p_Position
	 * @param p_ItemID
	 * @param p_DataItem
	 */
	protected void onItemLongClick(int p_Position, long p_ItemID, ExtJSONObject p_DataItem) {
	}
	
	/**
	 * 上下文菜单弹出了,由子类实现
	 * 
	 * @param p_Position
	 * @param p_ItemID
	 * @param p_DataItem
	 */
	protected void onCreateContextMenu(int p_Position, long p_ItemID, ExtJSONObject p_DataItem) {
	}
	
	/**
	 * 上下文菜单项被点击了,由子类实现
	 * 
	 * @param p_MenuID
	 * @param p_Position
	 * @param p_ItemID
	 * @param p_DataItem
	 */
	protected void onContextItemSelected(int p_MenuID, int p_Position, long p_ItemID, ExtJSONObject p_DataItem) {
		
	}
	
	/**
	 * 增加上下文菜单项
	 * 
	 * @param p_MenuID
	 * @param p_Title
	 */
	protected void addContextMenuItem(int p_MenuID, String p_Title) {
		// The two lists are parallel: entry i of the ID list belongs to title i. The dialog's
		// chosen index is mapped back to a menu ID through this pairing.
		m_ContextItemIDList.add(p_MenuID);
		m_ContextItemTitleList.add(p_Title);
	}
	
	/**
	 * 初始化视图
	 */
	protected void initView() {
		// The layout is inflated with no parent, and its root must be a ListView, or the cast
		// below throws ClassCastException.
		int oLayoutResourceID = getLayoutResourceID();
		LayoutInflater oInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = oInflater.inflate(oLayoutResourceID, null);
		m_ListView = (ListView)m_View;
		
		// The header and footer managers both work on the same ListView that holds the data rows.
		m_HeaderManager = new ListViewHeaderManager(m_ListView);
		m_FooterManager = new ListViewFooterManager(m_ListView);
	}
	
	/**
	 * 初始化Adapter
	 */
	protected void initAdapter() {
		ListView oListView = getListView();
		DataModelBase oDataModel = getDataModel();
		ListAdapterBase oAdapter = getAdapter();
		// The adapter gets the list and the model before it is attached, so it is fully set up
		// when the ListView first queries it.
		oAdapter.setListView(oListView);
		oAdapter.setDataModel(oDataModel);
		oListView.setAdapter(oAdapter);
	}
	
	/**
	 * 绑定事件
	 */
	protected void bindEvent() {
		ListView oListView = getListView();
		oListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> p_Parent, View p_View,
					int p_Position, long p_ID) {
				ListViewManagerBase oViewManager = ListViewManagerBase.this;
				ListView oListView = oViewManager.getListView();
				int oListItemCount = oListView.getCount();
				DataModelBase oDataModel = oViewManager.getDataModel();
				// Position 0 counts as the header only while the model can load newer items. The
				// last position counts as the footer only while the footer is visible. Any other
				// row is passed to onItemClick with its raw list position.
				if (p_Position == 0 && oDataModel.canLoadNew()) {
					oViewManager.loadNew();
				} else if (p_Position == oListView.getCount() - 1 && oViewManager.m_FooterManager.isVisible()) {
					oViewManager.loadOld();
				} else {
					ExtJSONObject oItemObject = (ExtJSONObject)p_Parent.getItemAtPosition(p_Position);
					int oItemIndex = p_Position;
					ListViewManagerBase.this.onItemClick(oItemIndex, p_ID, oItemObject);
				}
			}
		});
		oListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> p_Parent, View p_View, int p_Position, long p_ID) {
				ListViewManagerBase oViewManager = ListViewManagerBase.this;
				ListView oListView = oViewManager.getListView();
				DataModelBase oDataModel = oViewManager.getDataModel();
				// The header and footer tests match the click listener. For data rows, the index
				// is lowered by one while the header is counted: position 3 with canLoadNew true
				// becomes item index 2. Returning false leaves header and footer presses
				// unconsumed.
				if (!(p_Position == 0 && oDataModel.canLoadNew()) && !(p_Position == oListView.getCount() - 1 && oViewManager.m_FooterManager.isVisible())) {
					int oItemIndex = p_Position;
					if (oDataModel.canLoadNew())
						oItemIndex--;
					ListViewManagerBase.this.onItemLongClick(oItemIndex, p_ID, (ExtJSONObject)p_Parent.getItemAtPosition(p_Position));
					ListViewManagerBase.this.showContextMenu(oItemIndex, p_ID, (ExtJSONObject)p_Parent.getItemAtPosition(p_Position));
					return true;
				}
				return false;
			}
		});
		DataModelBase oDataModel = getDataModel();
		// The model pushes change notices through this callback, and each notice refreshes the
		// adapter.
		oDataModel.setOnMustNotifyListener(new DataModelBase.OnMustNotifyListener() {
			
			@Override
			public void onMustNotify() {
				ListAdapterBase oAdapter = ListViewManagerBase.this.getAdapter();
				oAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 增加消息监听器
	 * 
	 * @param p_Listener
	 */
	public void addMessageListener(OnMessageListener p_Listener) {
		// The list is created on first add, and remove and clear both allow it to be null. A
		// Vector is used, so add and remove are synchronized.
		if (m_OnMessageListenerList == null) {
			m_OnMessageListenerList = new Vector<OnMessageListener>();
		}
		m_OnMessageListenerList.add(p_Listener);
	}
	
	/**
	 * 清除消息监听器
	 * 
	 * @param p_Listener
	 */
	public void removeMessageListener(OnMessageListener p_Listener) {
		if (m_OnMessageListenerList != null) {
			m_OnMessageListenerList.remove(p_Listener);
		}
	}
	
	/**
	 * 清空消息监听器
	 */
	public void clearMessageListener() {
		if (m_OnMessageListenerList != null) {
			m_OnMessageListenerList.clear();
		}
	}

	/**
	 * 显示上下文菜单
	 * 
	 * @param p_Position
	 * @param p_ItemID
	 * @param p_DataItem
	 */
	protected void showContextMenu(final int p_Position, final long p_ItemID, final ExtJSONObject p_DataItem) {
		// Menu items are rebuilt on every show: the lists are cleared, then the subclass adds
		// items in onCreateContextMenu. If it adds none, no dialog appears.
		m_ContextItemIDList.clear();
		m_ContextItemTitleList.clear();
		onCreateContextMenu(p_Position, p_ItemID, p_DataItem);
		List<String> oItemTitleList = m_ContextItemTitleList;
		if (oItemTitleList.size() == 0)
			return;
		AlertDialog.Builder oBuilder = new AlertDialog.Builder(getActivity());
		oBuilder.setTitle("请选择操作");
		String[] oItemArray = new String[oItemTitleList.size()];
		oItemTitleList.toArray(oItemArray);
		// The position, ID and data item are captured as finals. The tapped title's index (which)
		// picks the matching ID from the parallel list.
		oBuilder.setItems(oItemArray, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ListViewManagerBase.this.onContextItemSelected(
						ListViewManagerBase.this.m_ContextItemIDList.get(which), p_Position, p_ItemID, p_DataItem);
			}
		});
		oBuilder.show();
	}
	
	public int getLayoutResourceID() {
		return m_LayoutResourceID;
	}
	
	public void setLayoutResourceID(int p_ResourceID) {
		m_LayoutResourceID = p_ResourceID;
	}
	
	public DataModelBase getDataModel() {
		return m_DataModel;
	}
	
	public void setDataModel(DataModelBase p_DataModel) {
		m_DataModel = p_DataModel;
	}
	
	public ListAdapterBase getAdapter() {
		return m_Adapter;
	}
	
	public void setAdapter(ListAdapterBase p_Adapter) {
		m_Adapter = p_Adapter;
	}
	
	public ListView getListView() {
		return m_ListView;
	}
	
	/**
	 * 删除数据项
	 * 
	 * @param p_ItemIndex
	 */
	public void deleteData(int p_ItemIndex) {
		DataModelBase oDataModel = getDataModel();
		oDataModel.deleteItem(p_ItemIndex);
		ListAdapterBase oAdapter = getAdapter();
		oAdapter.notifyDataSetChanged();
		// After a delete, the footer is hidden when the model reports no older data. It is not
		// shown again here when older data does exist.
		if (!oDataModel.hasOld()) {
			ListViewFooterManager oFooterManager = m_FooterManager;
			oFooterManager.hideFooterView();
		}
	}
	
	/**
	 * 加载数据
	 */
	public void loadData() {
		// The first load of the list is a load of the newest data.
		loadNew();
	}
	
	/**
	 * 加载最新数据
	 */
	protected void loadNew() {
		// The flag is set before execute and cleared only in onPostExecute, so calls made while a
		// load is running do nothing.
		if (!m_IsLoadingNew) {
			m_IsLoadingNew = true;
			LoadNewTask oLoadTask = new LoadNewTask();
			oLoadTask.execute();
		}
	}
	
	/**
	 * 加载更早数据
	 */
	protected void loadOld() {
		if (!m_IsLoadingOld) {
			m_IsLoadingOld = true;
			LoadOldTask oLoadTask = new LoadOldTask();
			oLoadTask.execute();
		}
	}
	
	/**
	 * 加载指定项之间
	 * 
	 * @param p_ItemIndex
	 */
	protected void loadBetween(int p_ItemIndex) {
		// Only separator rows start a load. The tag joins the two labels: MIN_LABEL 100 and
		// MAX_LABEL 250 give "100-250". A tag found in the map means a load for that gap is
		// already running.
		JSONObject oItem = (JSONObject)getAdapter().getItem(p_ItemIndex);
		if (oItem.optBoolean("LIST_SEPARATOR")) {
			long oMinLabel = oItem.optLong("MIN_LABEL");
			long oMaxLabel = oItem.optLong("MAX_LABEL");
			String oTag = new StringBuilder(String.valueOf(oMinLabel)).append("-").append(oMaxLabel).toString();
			if (!m_BetweenLoadingMap.containsKey(oTag)) {
				m_BetweenLoadingMap.put(oTag, 1);
				LoadBetweenTask oLoadTask = new LoadBetweenTask(p_ItemIndex, oTag);
				oLoadTask.execute();
			}
		}
	}
	
	/**
	 * 加载指定项之间任务
	 */
	protected class LoadBetweenTask extends AsyncTask<Void, Void, Integer> {

		private int m_ItemIndex;
		private String m_Tag;
		
		public LoadBetweenTask(int p_ItemIndex, String p_Tag) {
			m_ItemIndex = p_ItemIndex;
			m_Tag = p_Tag;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			DataModelBase oDataModel = getDataModel();
			// The model call runs off the UI thread; every view change waits for onPostExecute.
			int oResult = oDataModel.loadBetween(m_ItemIndex);
			return oResult;
		}

		@Override
		protected void onPostExecute(Integer p_Result) {
			ListViewManagerBase oViewManager = ListViewManagerBase.this;
			// Only a result of exactly 1 counts as success here.
			if (p_Result == 1) {
				DataModelBase oDataModel = oViewManager.getDataModel();
				oDataModel.completeLoad();
				ListAdapterBase oAdapter = oViewManager.getAdapter();
				oAdapter.notifyDataSetChanged();
			} else {
				getActivity().showToast("加载数据失败");
			}
			// The tag is removed whether the load succeeded or failed, so the same gap can be
			// loaded again later.
			oViewManager.m_BetweenLoadingMap.remove(m_Tag);
		}
	}
	
	protected class LoadNewTask extends AsyncTask<Void, Void, Integer> {
		
		/**
		 * Filled in the background right after loadNew. It is copied into mResponseString only
		 * when the load succeeds.
		 */
		String responseStr = null;
		
		@Override
		protected void onPreExecute() {
			m_HeaderManager.displayLoadingView();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			DataModelBase oDataModel = getDataModel();
			int oResult = oDataModel.loadNew();
			
			responseStr = oDataModel.getStringdata();
			return oResult;
		}

		@Override
		protected void onPostExecute(Integer p_Result) {
			ListViewManagerBase oViewManager = ListViewManagerBase.this;
			ListViewHeaderManager oHeaderManager = oViewManager.m_HeaderManager;
			ListViewFooterManager oFooterManager = oViewManager.m_FooterManager;
			// Unlike the other tasks, any positive result counts as success here.
			if (p_Result > 0) {
				mResponseString = responseStr;
				DataModelBase oDataModel = oViewManager.getDataModel();
				oDataModel.completeLoad();
				ListAdapterBase oAdapter = oViewManager.getAdapter();
				oAdapter.notifyDataSetChanged();
				oHeaderManager.displayButtonView();
				
				// The current time is taken in whole seconds and cast to int before formatting.
				int oNowTime = (int)(System.currentTimeMillis() / 1000);
				oHeaderManager.setDescription(String.format("上次刷新: %s", AppUtility.formatTime(oNowTime)));
				
				ListView oListView = oViewManager.getListView();
				int oHeaderHeight = oHeaderManager.getHeaderHeight();
				// A negative offset equal to the header height scrolls to the first row with the
				// header just above the visible top.
				oListView.setSelectionFromTop(0, oHeaderHeight * -1);
				
				if (!oDataModel.canLoadNew()) {
					// Once no newer data can be loaded, the header is removed. The click handlers
					// then stop treating position 0 as the header, because canLoadNew is false.
					oListView.removeHeaderView(oHeaderManager.getHeaderView());
				}
				
				// The footer is shown only when older data exists. It is not hidden here when
				// there is none.
				if (oDataModel.hasOld()) {
					oFooterManager.displayButtonView();
					oFooterManager.showFooterView();
				}
				
			} else {
				oHeaderManager.displayButtonView();
				getActivity().showToast("加载数据失败");
			}
			// The flag is cleared on both paths, so a later loadNew can start.
			oViewManager.m_IsLoadingNew = false;
		}
	}
	
	/**
	 * Follows the same UI steps as LoadNewTask, but the background call is myLoadNew and its
	 * string result becomes mResponseString. It does not set m_IsLoadingNew itself, but it clears
	 * that flag when done.
	 */
	protected class MyloadNewTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute() {
			m_HeaderManager.displayLoadingView();
		}

		@Override
		protected String doInBackground(Void... params) {
			DataModelBase oDataModel = getDataModel();
			String oResult = oDataModel.myLoadNew();
			
			return oResult;
		}

		@Override
		protected void onPostExecute(String result) {
			boolean Is_Flag = true;
			
			ListViewManagerBase oViewManager = ListViewManagerBase.this;
			ListViewHeaderManager oHeaderManager = oViewManager.m_HeaderManager;
			ListViewFooterManager oFooterManager = oViewManager.m_FooterManager;
			if (Is_Flag) {
				String oResult = result;
				mResponseString = oResult;
				DataModelBase oDataModel = oViewManager.getDataModel();
				oDataModel.completeLoad();
				ListAdapterBase oAdapter = oViewManager.getAdapter();
				oAdapter.notifyDataSetChanged();
				oHeaderManager.displayButtonView();
				
				int oNowTime = (int)(System.currentTimeMillis() / 1000);
				oHeaderManager.setDescription(String.format("上次刷新: %s", AppUtility.formatTime(oNowTime)));
				
				ListView oListView = oViewManager.getListView();
				int oHeaderHeight = oHeaderManager.getHeaderHeight();
				oListView.setSelectionFromTop(0, oHeaderHeight * -1);
				
				if (!oDataModel.canLoadNew()) {
					oListView.removeHeaderView(oHeaderManager.getHeaderView());
				}
				
				if (oDataModel.hasOld()) {
					oFooterManager.displayButtonView();
					oFooterManager.showFooterView();
				}
				
			} else {
				oHeaderManager.displayButtonView();
				getActivity().showToast("加载数据失败");
			}
			oViewManager.m_IsLoadingNew = false;
		}
	}
	
	protected class LoadOldTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// The footer shows its loading view until onPostExecute swaps it back.
			m_FooterManager.displayLoadingView();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			DataModelBase oDataModel = getDataModel();
			int oResult = oDataModel.loadOld();
			return oResult;
		}

		@Override
		protected void onPostExecute(Integer p_Result) {
			ListViewManagerBase oViewManager = ListViewManagerBase.this;
			
			ListViewFooterManager oFooterManager = oViewManager.m_FooterManager;
			if (p_Result == 1) {
				DataModelBase oDataModel = oViewManager.getDataModel();
				oDataModel.completeLoad();
				ListAdapterBase oAdapter = oViewManager.getAdapter();
				oAdapter.notifyDataSetChanged();
				// On success, the footer stays as a button while older data remains and is hidden
				// once none does.
				if (oDataModel.hasOld()) {
					oFooterManager.displayButtonView();
					oFooterManager.showFooterView();
				} else {
					oFooterManager.hideFooterView();
				}
			} else {
				oFooterManager.displayButtonView();
				getActivity().showToast("加载数据失败");
			}
			// The flag is cleared on both paths, so a later loadOld can start.
			oViewManager.m_IsLoadingOld = false;
		}
		
	}

	/**
	 * Holds the response string from the last successful LoadNewTask or MyloadNewTask run.
	 */
	public String getmResponseString() {
		return mResponseString;
	}

	public void setmResponseString(String mResponseString) {
		this.mResponseString = mResponseString;
	}

	protected ListView m_ListView;
	protected ListViewHeaderManager m_HeaderManager;
	protected ListViewFooterManager m_FooterManager;
	
	protected DataModelBase m_DataModel;
	
	protected ListAdapterBase m_Adapter;
	protected int m_LayoutResourceID;
	
	/**
	 * The guards read and written by loadNew and loadOld and by the matching tasks.
	 */
	protected boolean m_IsLoadingNew = false;
	protected boolean m_IsLoadingOld = false;
	/**
	 * The keys are gap tags such as "100-250"; only whether a key is present is checked.
	 */
	protected HashMap<String, Integer> m_BetweenLoadingMap = new HashMap<String, Integer>();
	protected List<OnMessageListener> m_OnMessageListenerList;
	
	/**
	 * These lists stay valid only between a showContextMenu call and the next one.
	 */
	protected List<Integer> m_ContextItemIDList = new ArrayList<Integer>();
	protected List<String> m_ContextItemTitleList = new ArrayList<String>();
	String mResponseString;
}
