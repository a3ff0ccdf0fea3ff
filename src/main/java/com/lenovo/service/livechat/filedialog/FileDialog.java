package com.lenovo.service.livechat.filedialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that browses the file system one directory at a time and returns the chosen file's full
 * path under RESULT_PATH. Only files can be chosen; tapping a directory opens it instead.
 */
public class FileDialog extends Activity
{
	protected FileEntity m_SelectedFile;
	protected List<FileEntity> m_FileList = new ArrayList<FileEntity>();
	protected FileDialogAdapter m_FileListAdapter;
	
	public static final String START_PATH = "START_PATH";
	public static final String RESULT_PATH = "FILE_PATH";
	public static final String SELECTION_MODE = "SELECTION_MODE";
	private static final String ROOT = "/";
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate( Bundle p_SavedInstanceState )
    {
        super.onCreate( p_SavedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.chat_filedialog );


        //Set default result to cancel in case the back key is pressed
        Intent returnData = getIntent();
        // The launching intent is echoed back, so the caller gets its own extras back plus, on
        // success, RESULT_PATH.
        setResult( RESULT_CANCELED, returnData );

        //Set up the Select button and disable it if none selected
        Button oSelectButton = (Button) findViewById( R.filedialog_id.btnSelect );
        
        // Stays disabled until a file row is tapped, so a directory can never be returned.
        oSelectButton.setEnabled( false );
        oSelectButton.setOnClickListener( new View.OnClickListener()
        {
			public void onClick( View p_View )
			{
				if( m_SelectedFile != null )
				{
					String selectPath = m_SelectedFile.getFullPath();
					
					// Written into the same intent passed to setResult below, so START_PATH and
					// any other incoming extras come back too.
					getIntent().putExtra( RESULT_PATH, selectPath );
					Intent returnData = getIntent();
					setResult( RESULT_OK, returnData );
					finish();
				}
			}
		});
    
        //Get default start path or root
        String startPath = getIntent().getStringExtra( START_PATH );
        // A null or empty START_PATH starts the dialog at the file system root.
        if( startPath == null || startPath.length() == 0 )	startPath = ROOT;

        //Configure ListView
        ListView oListView = (ListView) findViewById( R.filedialog_id.filelist );
        m_FileListAdapter = new FileDialogAdapter( m_FileList );
        
        oListView.setAdapter( m_FileListAdapter );
        oListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
			public void onItemClick( AdapterView<?> p_Parent, View p_View, int p_Position, long p_Id )
			{
				List<FileEntity> oFileList = m_FileList;
				FileEntity oFileEntity = oFileList.get( p_Position );
				
				// The root and parent link rows are flagged as directories, so tapping them
				// navigates rather than selects.
				if( oFileEntity.isFile() )
				{
					m_SelectedFile = oFileEntity;
					setSelectedButton( Boolean.valueOf(true) );
				}
				else
				{
					// Opening another directory drops any earlier choice, so Select cannot return
					// a file from a folder no longer shown.
					m_SelectedFile = null;
					setSelectedButton( Boolean.valueOf(false) );
					displayDir( oFileEntity.getFullPath() );
				}
			}
		});
        
        displayDir( startPath );
    }

    /**
     * Sets up ListView to display the contents of the specified directory.
     * 
     * @param p_DirPath	The path
     */
	private void displayDir( String p_DirPath )
	{
		// The list is rebuilt from scratch on every call. The adapter holds this same list, so it
		// is told about the change at once.
		m_FileList.clear();
		m_FileListAdapter.notifyDataSetChanged();
		
		//Could it be a valid directory?
		File oFile = new File( p_DirPath );
		File[] fileArray = oFile.listFiles();
		// listFiles returns null for a path that is not a readable directory. Such a path falls
		// back to the root, and an unreadable root leaves the list empty.
		if( fileArray == null )
		{
			p_DirPath = ROOT;
			oFile = new File( p_DirPath );
			fileArray = oFile.listFiles();
		}
		//The root itself may not be readable
		if( fileArray == null )
			fileArray = new File[0];
		
		//Set the location text
		setLocationText( p_DirPath );

		//Check if display is for the root
		if( ! p_DirPath.equals( ROOT ) )
		{
			//It is not... add back-to-root and back-to-parent links
			FileEntity oRootFileEntity = new FileEntity( Boolean.valueOf(false), ROOT, ROOT );
			// Away from the root, index 0 is always the root link and index 1 the parent link.
			// Directory contents follow in listFiles order, unsorted.
			m_FileList.add( oRootFileEntity );
			
			File oParentFile = oFile.getParentFile();
			FileEntity oParentFileEntity = new FileEntity( Boolean.valueOf(false), "../", oParentFile.getAbsolutePath() );
			
			m_FileList.add( oParentFileEntity );
		}
		
		//Process all the files in list above
		for( File oChildFile : fileArray )
		{
			FileEntity oChildFileEntity;
			
			// Anything that is not a directory is listed as a selectable file.
			if( oChildFile.isDirectory() )
			{
				String dirName = oChildFile.getName();
				String fullPath = oChildFile.getAbsolutePath();
				
				oChildFileEntity = new FileEntity( Boolean.valueOf(false), dirName, fullPath );
				m_FileList.add( oChildFileEntity );
			}
			else
			{
				//Add a file
				String fileName = oChildFile.getName();
				String fullPath = oChildFile.getAbsolutePath();
				
				oChildFileEntity = new FileEntity( Boolean.valueOf(true), fileName, fullPath );
				m_FileList.add( oChildFileEntity );
			}
		}
		
		//Bind the data set and display on the ListView
		m_FileListAdapter.notifyDataSetChanged();
	}
	
	protected void setLocationText( String p_Text )
	{
		TextView oLocationTextView = (TextView) findViewById( R.filedialog_id.tvLocation );
		oLocationTextView.setText( p_Text );
	}
	
	protected void setSelectedButton( Boolean p_Enabled )
	{
		Button oSelectButton = (Button) findViewById( R.filedialog_id.btnSelect );
        oSelectButton.setEnabled( p_Enabled.booleanValue() );
	}
}
