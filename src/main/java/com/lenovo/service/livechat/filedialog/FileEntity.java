/*
 * Holds one row of the file dialog: a display name, a full path, and a boxed flag that is true for
 * a selectable file and false for a directory or navigation link.
 */
package com.lenovo.service.livechat.filedialog;

public class FileEntity
{
	private String m_FileName;
	private String m_FullPath;
	private Boolean m_IsFile;
	
	public FileEntity( Boolean p_IsFile, String p_FileName, String p_FullPath )
	{
		setIsFile( p_IsFile );
		setFileName( p_FileName );
		setFullPath( p_FullPath );
	}
	
	public Boolean isFile()
	{
		return m_IsFile;
	}
	
	public void setIsFile( Boolean p_IsFile )
	{
		m_IsFile = p_IsFile;
	}
	
	public String getFileName()
	{
		return m_FileName;
	}
	
	public void setFileName( String p_FileName )
	{
		m_FileName = p_FileName;
	}
	
	public String getFullPath()
	{
		return m_FullPath;
	}
	
	public void setFullPath( String p_FullPath )
	{
		m_FullPath = p_FullPath;
	}
}
