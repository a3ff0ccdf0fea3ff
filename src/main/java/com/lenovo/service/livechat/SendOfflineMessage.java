/*
 * Shows an offline-message form for one chat department, checks its five fields and posts them in
 * the background. onCreate takes the department id from the launching intent's data URI, hides the
 * robot and queue buttons, and wires the close button; bindEvent then attaches the send, robot and
 * queue handlers. Pressing send first calls Util.showDialogForTowButton, and only on a true result
 * does verifyInput fill the shared m_Action field. OfflineMessageTask then runs that action off
 * the main thread and reports the outcome with a toast, or with a dialog that closes the form.
 * verifyInput must succeed before the task starts, because the task reads m_Action.
 */
package com.lenovo.service.livechat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavex.framework.utility.IntentHelper;
import com.lenovo.service.R;
import com.lenovo.service.data.Util;
import com.lenovo.service.livechat.biz.ActionSendOfflineMessage;
import com.lenovo.service.view.CustomToast;
import com.lenovo.service.view.DialogForTowButton;

public class SendOfflineMessage extends Activity{
	
	protected ImageButton m_RobotButton;
	protected ImageButton m_QueueButton;
	protected Button m_SendButton;
	/**
	 * Last path segment of the intent's data URI, passed to the action as its department id.
	 */
	protected String m_DepartmentId;
	/**
	 * Set only by a successful verifyInput and read by OfflineMessageTask; each successful
	 * validation replaces it with a fresh action.
	 */
	protected ActionSendOfflineMessage m_Action;
	protected ImageButton closeBtn;
	protected Context context;
	
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.chat_offlinemessage32 );
        this.context = this;
        Intent intent = getIntent();
        // The launching intent must carry a data URI; for a URI whose path ends in "/7", the
        // department id becomes "7".
        m_DepartmentId = intent.getData().getLastPathSegment();
        m_SendButton = (Button)findViewById( R.offlinemessage.send );
        m_RobotButton = (ImageButton)findViewById( R.offlinemessage_id.btnRobot );
        m_QueueButton = (ImageButton)findViewById( R.offlinemessage_id.btnQueue );
        // Both shortcut buttons start invisible, so their handlers from bindEvent stay attached
        // but cannot receive taps while hidden.
        m_QueueButton.setVisibility(View.INVISIBLE);
        m_RobotButton.setVisibility(View.INVISIBLE);
        closeBtn = (ImageButton) findViewById(R.id.btn_back);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// getBoolean returns false for an absent key, so this branch also runs when the
			// chat_is_working extra is missing.
			if (!bundle.getBoolean("chat_is_working")) {
				m_QueueButton.setVisibility(View.INVISIBLE);
			}
		}
        bindEvent();
    }
    
    private void bindEvent()
    {
    	m_SendButton.setOnClickListener( new View.OnClickListener()
    	{
			@Override
			public void onClick( View v ) 
			{
				if(Util.showDialogForTowButton(context, context.getString(R.string.dialog_no_network_title), context.getString(R.string.dialog_no_network_content), context.getString(R.string.dialog_no_network_agree), context.getString(R.string.dialog_no_network_quit))){
					int nResult = verifyInput();
					// verifyInput returns 1 only when every field is filled; any negative code
					// means a toast has already been shown and nothing is sent.
					if ( nResult > 0 ) 
					{
						new OfflineMessageTask().execute( (Void[])null );
						// Disabling send after starting the task stops a second tap from posting
						// the same message again; onPostExecute enables it once the task finishes.
						m_SendButton.setEnabled( false );
					}
				}
				
			}
    	} );
		m_RobotButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = IntentHelper.getIntent( "livechat://robot" );
				// pass the current extras on to the robot chat
				Bundle bundle = getIntent().getExtras();
				intent.putExtras(bundle);
				// The robot screen opens on top, so this form stays on the back stack, unlike the
				// queue handler below.
				startActivity( intent );
			}
		});
		
		m_QueueButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = IntentHelper.getIntent("livechat://queue");
				// finish only marks the form to close, so the queue screen still starts and takes
				// the form's place instead of stacking over it.
				finish();
				startActivity(intent);
			}
		});  	 
    }
    
    /**
     * Fields are checked in the order title, content, name, email, phone, each after trimming, and
     * the first empty one decides the code: -13, -14, -10, -11 or -12. For example, a title of
     * spaces trims to "" and returns -13 without reading the other fields, and m_Action is left as
     * it was.
     */
    protected int verifyInput()
    {
    	int nResult = 1;
    	// check each field in turn; a negative result identifies the empty one
    	TextView etext = (TextView)findViewById( R.offlinemessage_id.title );
    	String sTitle = etext.getText().toString().trim();
    	if ( sTitle==null || sTitle.length()==0 )
    	{
    		CustomToast.makeText( this, "\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT ).show();
    		nResult = -13;
    	}
    	else 
    	{
    		etext = (TextView)findViewById( R.offlinemessage_id.content );
    		String sContent = etext.getText().toString().trim();
    		if ( sContent==null || sContent.length()==0 )
    		{
    			CustomToast.makeText( this, "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT ).show();
    			nResult = -14;
    		}
    		else
    		{
    			etext = (TextView)findViewById( R.offlinemessage_id.username );
    			String sName = etext.getText().toString().trim();
    			if ( sName==null || sName.length()==0 )
    			{
    				CustomToast.makeText( this, "\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT ).show();
    				nResult = -10;
    			}
    			else
    			{
    				etext = (TextView)findViewById( R.offlinemessage_id.email );
    				String sEmail = etext.getText().toString().trim();
    				if ( sEmail==null || sEmail.length()==0 )
    				{
    					CustomToast.makeText( this, "\u90ae\u7bb1\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT ).show();
    					nResult = -11;
    				}
    				else
    				{
    					etext = (TextView)findViewById( R.offlinemessage_id.phone );
    					String sPhone = etext.getText().toString().trim();
    					if ( sPhone==null || sPhone.length()==0 )
    					{
    						CustomToast.makeText( this, "\u7535\u8bdd\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT ).show();
    						nResult = -12;
    					}
    					else
    					{
    						// collect the form data into the action
    						String imie = Util.getIMEIFromAndroid(this);
    						// The stored values are the trimmed strings, so surrounding spaces in
    						// any field never reach the request.
    						m_Action = new ActionSendOfflineMessage();
    						m_Action.setDepartmentId( m_DepartmentId );
    						m_Action.setName( sName );
    						m_Action.setPhone( sPhone );
    						m_Action.setEmail( sEmail );
    						m_Action.setTitle( sTitle );
    						m_Action.setContent( sContent );
    						// The device id gathered above goes out as the action's sn part.
    						m_Action.setIMEI( imie );
    					}
    				}
    			}
    		}
    	}
    	return nResult;
    }
    
    /**
     * Runs the prepared m_Action with doAction on a worker thread, where 1 means success, then
     * updates the UI on the main thread.
     */
    protected class OfflineMessageTask extends AsyncTask<Void, Void, Integer>
    {
    	/**
    	 * Filled only when doAction does not return 1, and read by onPostExecute for the failure
    	 * toast.
    	 */
    	private String m_Message;
		@Override
		protected Integer doInBackground( Void... params ) 
		{
			// Reads the outer field at run time, so verifyInput must have built it before execute
			// is called.
			ActionSendOfflineMessage oAction = m_Action;
			int nResult = oAction.doAction();
			if ( nResult != 1 )
			{
				m_Message = oAction.getMessage();
			}
			return nResult;
		}
    	
		@Override
		protected void onPostExecute( Integer result ) 
		{
    		// The button is enabled again whatever the result, so the user can retry after a
    		// failure.
    		m_SendButton.setEnabled( true );
    		if ( result != 1 )
    		{
    			// %1$s receives the action's message; if that message is null, String.format
    			// inserts the text "null".
    			String sMessage = String.format( "\u7559\u8a00\u5931\u8d25\uff0c\u539f\u56e0\uff1a%1$s\u3002", m_Message );
    			CustomToast.makeText(SendOfflineMessage.this, sMessage, Toast.LENGTH_SHORT).show();
    		} else
    		{
    			final DialogForTowButton builder = new DialogForTowButton( SendOfflineMessage.this );
 				final AlertDialog dialog = builder.getDialog();
 				// The success dialog cannot be closed with back, so the user must press its
 				// positive button.
 				dialog.setCancelable( false );
    			builder.setButtonGoneTow();
                builder.setMessage("\u7559\u8a00\u6210\u529f\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\u6211\u4eec\u7684\u56de\u590d\uff0c\u8c22\u8c22\u3002");
                builder.setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     // Dismissing before finish keeps the dialog from outliving the activity
                     // window it belongs to.
                     dialog.dismiss();
                     finish();
                }
                });
    		}
		}
    }
}
