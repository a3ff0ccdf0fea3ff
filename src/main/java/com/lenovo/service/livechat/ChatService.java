/*
 * Polls a live-chat server from a service that can be both started and bound. Each start intent
 * carries a chat id, and HandleStart starts a Timer that runs ChatTimerTask once a second. Each
 * task turns the ActionGetMessage reply into a Bundle on m_MessageQueue, and a bound client drains
 * that queue through ChatServiceBinder and takeMessage. HandleStart and the task's result handling
 * both run under the service's monitor because they share m_bStopped, m_Timer and the queue.
 * Polling stops on a robot hand-off, on a closed chat, or on a restart with no intent.
 */
package com.lenovo.service.livechat;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.lenovo.service.livechat.biz.ActionGetMessage;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class ChatService extends Service 
{
	private final ChatServiceBinder m_Binder=new ChatServiceBinder(); 
	public class ChatServiceBinder extends Binder
	{ 
		ChatService getService()
		{ 
	       return ChatService.this;  
	    } 
	
	};
	@Override 
	public IBinder onBind(Intent intent) 
	{ 
	    return m_Binder; 
	}
	protected LinkedBlockingQueue<Bundle> m_MessageQueue;
	protected Timer m_Timer;
	protected boolean m_bStopped=true;
	protected int m_ChatId;
	protected String m_LastDepartment;
	protected String m_LastOperator;
	/**
	 * Blocks until a Bundle is queued. The queue exists only after the first HandleStart.
	 */
	public Bundle takeMessage() throws InterruptedException
	{
		return m_MessageQueue.take();
	}
	public static int m_InstanceCount=0;
	protected synchronized void HandleStart(Intent intent)
	{
		
		// A START_STICKY restart delivers a null intent, and that ends polling here.
		if(intent==null)
		{
			m_bStopped=true;
			stopSelf();
		}else
		{
			Bundle messageBundle=intent.getExtras();
		
			int iChatId=messageBundle.getInt("chatid");
			// Polling is rebuilt only for a new chat id or after a stop. The old Timer is
			// cancelled and the queue emptied, so the previous chat's messages are dropped.
			if(m_ChatId!=iChatId||m_bStopped)
			{
			
				m_bStopped=false;

				m_ChatId=iChatId;
				if(m_Timer!=null)
				{ 
					m_Timer.cancel();
					m_Timer.purge();
				}
				m_Timer=new Timer();
				
				if(m_MessageQueue==null)
				{
					m_MessageQueue=new LinkedBlockingQueue<Bundle>();
				}else
				{
					m_MessageQueue.clear();
				}
				// The first poll runs immediately, then one runs every 1000 ms.
				m_Timer.schedule(new ChatTimerTask(), 0 ,1000);
			}
		}
	}
	@Override
	public void onStart(Intent intent, int startId)
	{
		HandleStart(intent);
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		HandleStart(intent);
		return Service.START_STICKY;
	}
	public class ChatTimerTask extends TimerTask
	{
		protected boolean bHaveData=false;
		/**
		 * Set when HandleStart builds the task, just after it replaces m_Timer, so this names the
		 * timer the task belongs to.
		 */
		protected final Timer m_OwnTimer=m_Timer;
		@Override
		public void run()
		{
			bHaveData=false;
			String typingContent=getTypingContent();
			
			ActionGetMessage oActionGetMessage=new ActionGetMessage();
			oActionGetMessage.setChatId(m_ChatId);
			oActionGetMessage.setTypingContent(typingContent);
			final Bundle messageBundle=new Bundle();
			messageBundle.putString("message", "");
			//doAction Work On this Thread;
			int iResult=oActionGetMessage.doAction();
			// The network call above runs outside the lock. This block then drops the reply if
			// m_Timer was replaced or cleared in the meantime.
			synchronized(ChatService.this)
			{
			if(m_Timer!=m_OwnTimer)
			{
				return;
			}
			if(iResult==1)
			{
				JSONObject messageJsonObject=oActionGetMessage.getJSONData();
				if(messageJsonObject!=null)
				{
					String department=messageJsonObject.optString("department");
					String operator=messageJsonObject.optString("operator");
					
					String messageString=messageJsonObject.optString("message");
					String sysmsg=messageJsonObject.optString("sysmsg");
					// optString yields an empty string for a missing key, so only non-empty text
					// counts as data.
					if(messageString!=null&&messageString.length()>0)
					{ 
						m_LastDepartment=department;
						m_LastOperator=operator;
						messageBundle.putString("message", messageString);
						messageBundle.putString("department", department);
						messageBundle.putString("operator", operator);
						bHaveData=true;
					}
					if(sysmsg!=null&&sysmsg.length()>0)
					{
						messageBundle.putString("sysmsg", sysmsg);
						bHaveData=true;
					}
					
					
					if(messageJsonObject.has("download"))
					{
						bHaveData=true;
						String fileSize=messageJsonObject.optString("filesize");
						String fileId=messageJsonObject.optString("fileid");
						messageBundle.putString("operation", "download");
						messageBundle.putString("filesize", fileSize);
						messageBundle.putString("fileid", fileId);
					}
					if(messageJsonObject.has("upload"))
					{
						bHaveData=true;
						messageBundle.putString("operation", "upload");
					}
					if(messageJsonObject.has("requestrating"))
					{
						bHaveData=true;
						messageBundle.putString("requestrating", "requestrating");
					}
					// A robot hand-off stops polling. If "closed" also arrives, its branch is
					// skipped because polling is already stopped.
					if(messageJsonObject.has("robot"))
					{
						bHaveData=true;
						m_bStopped=true;
						messageBundle.putString("robot","robot");
						messageBundle.putString("departmentid", messageJsonObject.optString("departmentid"));
					}
					if(messageJsonObject.has("closed"))
					{
						
						if(m_bStopped==false)
						{
							bHaveData=true;
							m_bStopped=true;
							messageBundle.putString("operation", "close"); 
						}
					}
				}else
				{
					Log.w("LIVECHAT","null message from server");
				}
				if(bHaveData)
				{
					try
					{ 
						// While polling runs, the bundle is queued and polling continues. After a
						// stop above, the last bundle is queued and the timer is cancelled and
						// cleared.
						if(m_bStopped==false)
						{
							m_MessageQueue.put(messageBundle);
							
						}
						if(m_bStopped&&m_Timer!=null)
						{
							m_bStopped=true;
							m_MessageQueue.put(messageBundle);
							m_Timer.cancel();
							m_Timer.purge();
							m_Timer=null;
						} 
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			}
		}
	}
	protected String m_TypingContent;
	public String getTypingContent()
	{
		return m_TypingContent;
	}
	public void setTypingContent(String p_Content)
	{
		m_TypingContent=p_Content;
	}
	@Override
	public void onDestroy()
	{
		if(m_Timer!=null&&!m_bStopped)
		{
			m_Timer.cancel();
			m_Timer.purge();
			m_Timer=null;
			m_bStopped=true;
		}
		super.onDestroy();
	}

}
