/*
 * Supplies a list of FileEntity items to an Android list view, showing a file or folder icon and
 * the name on each row. The adapter keeps the caller's list by reference, so the owner changes
 * that list and then calls notifyDataSetChanged. getView reuses recycled rows through a ViewHolder
 * kept in each row's tag, clears the holder, and then fills it from the item at that position. The
 * inflater is created on first use from the application-wide context.
 */
package com.lenovo.service.livechat.filedialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.livechat.LivechatApplication;

import java.util.List;

public class FileDialogAdapter extends BaseAdapter
{
	protected List<FileEntity> m_Data;
	protected LayoutInflater m_Inflater;
	
	public FileDialogAdapter( List<FileEntity> p_Data )
	{
		// The list itself is stored, not a copy; a null list makes getCount return 0 and getItem
		// return null.
		m_Data = p_Data;
	}

	public int getCount()
	{
		int count = 0;
		
		if( m_Data != null )
			count = m_Data.size();
		
		return count;
	}

	public Object getItem( int p_Position )
	{
		Object item = null;
		
		if( m_Data != null )
			item = m_Data.get( p_Position );
		
		return item;
	}

	public long getItemId( int p_Position )
	{
		return p_Position;
	}

	public View getView( int p_Position, View p_ConvertView, ViewGroup p_Parent )
	{
		ViewHolder oHolder;
		
		if( p_ConvertView == null )
		{
			oHolder = new ViewHolder();
			
			p_ConvertView = getInflater().inflate( R.layout.chat_filedialog_item, null );
			initViewHolder( oHolder, p_ConvertView );
			
			p_ConvertView.setTag( oHolder );
		}
		else
		{
			oHolder = (ViewHolder) p_ConvertView.getTag();
			// Clears the icon and text left over from the row's previous item before the new item
			// is bound to it.
			resetViewHolder( oHolder );
		}
		
		buildViewHolder( oHolder, p_Position );
		
		return p_ConvertView;
	}
	
	protected void initViewHolder( ViewHolder p_ViewHolder, View p_ConvertView )
	{
		p_ViewHolder.m_FileIcon = (ImageView) p_ConvertView.findViewById( R.filedialog_id.fileIcon );
		p_ViewHolder.m_FileName = (TextView) p_ConvertView.findViewById( R.filedialog_id.fileName );
	}
	
	protected void resetViewHolder( ViewHolder p_ViewHolder )
	{
		p_ViewHolder.m_FileIcon.setImageBitmap( null );
		p_ViewHolder.m_FileName.setText( null );
	}
	
	protected void buildViewHolder( ViewHolder p_ViewHolder, int p_ItemIndex )
	{
		FileEntity oItem = (FileEntity) getItem( p_ItemIndex );
		
		// True selects the file icon. False selects the folder icon, which is also shown for
		// directory entries and navigation links.
		if( oItem.isFile().booleanValue() )
		{
			p_ViewHolder.m_FileIcon.setImageResource( R.drawable.chat_file );
		}
		else
		{
			p_ViewHolder.m_FileIcon.setImageResource( R.drawable.chat_folder );
		}
		
		p_ViewHolder.m_FileName.setText( oItem.getFileName() );
	}
	
	public LayoutInflater getInflater()
	{
		if( m_Inflater == null )
		{
			// Created on first use from the application context, so the adapter needs no Context
			// of its own.
			Context oContext = LivechatApplication.getContext();
			m_Inflater = LayoutInflater.from( oContext ) ; 
		}
		
		return m_Inflater;
	}
	
	protected static class ViewHolder
	{
		ImageView m_FileIcon;
		TextView m_FileName;
	}
}
