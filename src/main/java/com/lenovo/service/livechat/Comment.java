/*
 * Lets the user rate a finished chat and leave a message. The chat id comes from the last path
 * segment of the intent's data URI. The submit button starts CommentTask, which sends the rating
 * and text in the background and then shows a one-button dialog whose OK button closes the
 * activity. The caller gets result code 1000 either way, with the extra "commentted" set to 1 only
 * when the send succeeded.
 */
package com.lenovo.service.livechat;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lenovo.service.BaseActivity;
import com.lenovo.service.R;
import com.lenovo.service.livechat.biz.ActionSendComment;
import com.lenovo.service.view.DialogForTowButton;

public class Comment extends BaseActivity
{
	protected RatingBar m_RatingBar;
	protected EditText m_MessageBox;
	protected TextView ratingResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.chat_comment32);
		Intent intent=getIntent();
		Uri data=intent.getData();
		// getData must be non-null, and Integer.valueOf throws NumberFormatException if the
		// segment is not a number.
		String strChatId=data.getLastPathSegment();
		m_ChatId=Integer.valueOf(strChatId);
		Button submitButton=(Button)this.findViewById(R.comment.submit);
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each tap starts a new task, so repeated taps send the comment again.
				CommentTask oCommentTask=new CommentTask();
				oCommentTask.execute(m_ChatId);
			}
		});
		//设置返回按钮
		ImageButton closeBtn = (ImageButton) findViewById(R.id.btn_back);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_RatingBar = (RatingBar) findViewById(R.comment.rating);  
		m_MessageBox = (EditText)findViewById(R.comment.textbox);
		m_MessageBox.setText("");
		ratingResult = (TextView) findViewById(R.comment.tv_comment_rating_result);
		// Whole-star steps from 0 to 5, starting at 4.
		m_RatingBar.setKeyProgressIncrement(1);
		m_RatingBar.setMax(5);
		m_RatingBar.setNumStars(5);
		m_RatingBar.setRating(4.0f);
		m_RatingBar.setStepSize(1);
		m_RatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				Log.e("chat rating", rating+"");
				// A rating of 1 or less gets the worst label, and 2 to 5 each get their own. With
				// step size 1, only whole values arrive here.
				if(rating<=1)
				{
					ratingResult.setText("恶劣");
				}else if(rating==2)
				{
					ratingResult.setText("较差");
				}else if(rating==3)
				{
					ratingResult.setText("一般");
				}else if(rating==4)
				{
					ratingResult.setText("满意");
				}else if(rating==5)
				{
					ratingResult.setText("非常满意");
				}
			}
			
		});
	}
	protected int m_ChatId;
	
	protected class CommentTask extends AsyncTask<Integer,Void,Integer>
	{
		@Override
		protected Integer doInBackground(Integer... params)
		{
			ActionSendComment oActionSendComment=new ActionSendComment();
			oActionSendComment.setChatId(m_ChatId);
			// The float rating is truncated to an int level, so 4.0 becomes 4.
			oActionSendComment.setLevel((int)m_RatingBar.getRating());
			oActionSendComment.setMessage(m_MessageBox.getText().toString());
			int iResult=oActionSendComment.doAction();
			return iResult;
		}
		@Override
		protected void onPostExecute(Integer result)
		{
			final DialogForTowButton builder = new DialogForTowButton(Comment.this);
			final AlertDialog dialog_1 = builder.getDialog();
			dialog_1.setCancelable(false);
			builder.setButtonGoneTow();
			// A result of 1 means success. Any other value shows the failure message and returns
			// no data.
			if(result==1)
			{
				Intent oIntent=new Intent();
				oIntent.putExtra("commentted", 1);
				setResult(1000, oIntent);
				builder.setMessage("评价已经提交，谢谢您的配合。");
			}else
			{
				builder.setMessage("评价因故未能提交，谢谢您的参与。");
				setResult(1000, null);
			}
			builder.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_1.dismiss();
					Comment.this.finish();
				}
			});
		}
	}
}
