/*
 * Manages a ListView footer that switches between a button and a loading indicator and can be
 * attached or detached on demand. The constructor inflates the footer without attaching it.
 * showFooterView and hideFooterView add and remove it, and m_Visible keeps the same view from
 * being added twice or removed while absent. displayButtonView and displayLoadingView hide
 * whichever child was shown last and reveal the other.
 */
package com.lenovo.service.bbs.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lenovo.service.R;

public class ListViewFooterManager {
	
	protected Context m_Context;
	
	protected ListView m_ListView;
	
	protected View m_FooterView;
	
	/**
	 * Null until the first display call, so until then both children keep the visibility set in
	 * the layout.
	 */
	protected View m_CurrentFooterView;
	
	protected View m_FooterButtonView;
	
	protected View m_FooterLoadingView;
	
	protected boolean m_Visible = false;

	public ListViewFooterManager(ListView p_ListView) {
		setListView(p_ListView);
		initFooterView();
	}
	
	protected void initFooterView() {
		ListView oListView = getListView();
		LayoutInflater oInflater = (LayoutInflater) oListView
				.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout root's own layout attributes are not applied.
		m_FooterView = oInflater.inflate(R.layout.c_listfooter, null);
		
		m_FooterButtonView = m_FooterView.findViewById(R.listfooter_id.button);
		m_FooterLoadingView = m_FooterView.findViewById(R.listfooter_id.loading);
	}
	
	public void showFooterView() {
		if (!m_Visible) {
			ListView oListView = getListView();
			oListView.addFooterView(m_FooterView);
			m_Visible = true;
		}
	}
	
	public void hideFooterView() {
		if (m_Visible) {
			ListView oListView = getListView();
			oListView.removeFooterView(m_FooterView);
			m_Visible = false;
		}
	}

	public void displayButtonView() {
		if (m_CurrentFooterView != null) {
			m_CurrentFooterView.setVisibility(View.GONE);
		}
		m_FooterButtonView.setVisibility(View.VISIBLE);
		m_CurrentFooterView = m_FooterButtonView;
	}

	public void displayLoadingView() {
		if (m_CurrentFooterView != null) {
			m_CurrentFooterView.setVisibility(View.GONE);
		}
		m_FooterLoadingView.setVisibility(View.VISIBLE);
		m_CurrentFooterView = m_FooterLoadingView;
	}

	public boolean isVisible() {
		return m_Visible;
	}

	// ------------------------------------------------------------
	// Getter and Setter
	// ------------------------------------------------------------
	public Context getContext() {
		if (m_Context == null) {
			m_Context = getListView().getContext();
		}
		return m_Context;
	}

	public ListView getListView() {
		return m_ListView;
	}

	public void setListView(ListView p_ListView) {
		m_ListView = p_ListView;
	}

}
