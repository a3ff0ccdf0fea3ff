/*
 * Manages a ListView header that holds a completion button, a loading indicator and a description
 * text. The header is added to the list as soon as this object is built, and the constructor then
 * shows the button child. displayButtonView and displayLoadingView swap the two children by hiding
 * the one shown last. setDescription reveals the description text when it is gone.
 */
package com.lenovo.service.bbs.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.R;

public class ListViewHeaderManager {
	
	protected Context m_Context;
	
	protected ListView m_ListView;
	
	protected View m_HeaderView;
	
	protected View m_CurrentHeaderView;
	
	protected View m_HeaderButtonView;
	
	protected View m_HeaderLoadingView;
	
	protected TextView m_DescriptionTextView;


	public ListViewHeaderManager(ListView p_ListView) {
		setListView(p_ListView);
		initHeaderView();
		// Sets m_CurrentHeaderView, so later swaps have a shown child to hide.
		this.displayButtonView();
	}
	
	protected void initHeaderView() {
		ListView oListView = getListView();
		LayoutInflater oInflater = (LayoutInflater) oListView
				.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		m_HeaderView = oInflater.inflate(R.layout.c_listheader, null);
		// The header joins the list here, so on Android versions that reject headers added after
		// setAdapter, this object must be built before the list's adapter is set.
		oListView.addHeaderView(m_HeaderView);
		
		m_HeaderButtonView = m_HeaderView.findViewById(R.listheader_id.loadComplete);
		m_HeaderLoadingView = m_HeaderView.findViewById(R.listheader_id.loading);
		
		m_DescriptionTextView = (TextView) m_HeaderView.findViewById(R.listheader_id.descriptionText);
	}
	
	public void displayButtonView() {
		if (m_CurrentHeaderView != null) {
			m_CurrentHeaderView.setVisibility(View.GONE);
		}
		m_HeaderButtonView.setVisibility(View.VISIBLE);
		m_CurrentHeaderView = m_HeaderButtonView;
	}
	
	public void displayLoadingView() {
		if (m_CurrentHeaderView != null) {
			m_CurrentHeaderView.setVisibility(View.GONE);
		}
		m_HeaderLoadingView.setVisibility(View.VISIBLE);
		m_CurrentHeaderView = m_HeaderLoadingView;
		m_HeaderView.invalidate();
	}
	
	public void setDescription(String p_Text) {
		
		// Only GONE is switched back on; a description hidden as INVISIBLE stays hidden while its
		// text changes.
		if (m_DescriptionTextView.getVisibility() == View.GONE) {
			m_DescriptionTextView.setVisibility(View.VISIBLE);
		}
		m_DescriptionTextView.setText(p_Text);
		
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
	
	public View getHeaderView() {
		return m_HeaderView;
	}
	
	public int getHeaderHeight() {
		// Returns 0 until the header has been laid out at least once.
		return m_HeaderView.getHeight();
	}
}
