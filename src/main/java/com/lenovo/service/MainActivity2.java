/*
 * Runs a find-the-differences game over two images that share one touch listener. On each press,
 * the touch position is scaled into a fixed reference space and tested against three fixed points.
 * A press near exactly one point that has not been found yet adds circle views at that point on
 * both images, marks the point found, lowers the remaining count k and shows a toast. A point that
 * was already found only shows a repeat toast.
 */
package com.lenovo.service;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.view.MyViewGame;

public class MainActivity2 extends Activity
{
	private ImageView imageView1;
	private ImageView imageView2;
	RelativeLayout	  relativeLayout;
	float			  windowWidth, windowHegiht;
	float			  iPoint1_X, iPoint1_Y, iPoint2_X, iPoint2_Y, iPoint3_X,
			iPoint3_Y;
	float			  iPoint1_X_l, iPoint2_X_l, iPoint3_X_l;
	private float	  iPoint1_Y_l, iPoint2_Y_l, iPoint3_Y_l;

	private RelativeLayout rl;
	private RelativeLayout rl_1;
	private RelativeLayout rl_2;
	private Paint		   paint;
	private Canvas		   canvas;
	private float		   width1;
	private float		   height1;
	float				   imageWidth;
	float				   imageHegit;
	float				   w, h, r;
	private LinearLayout   ll;
	ProgressBar			   timeBar;
	TextView			   timeTv;
	ImageView			   mv1, mv2;
	/**
	 * Base circle radius, scaled on each press by the layout area factor r.
	 */
	int					   radius = 40;
	int					   i	  = 60;

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		rl = (RelativeLayout) findViewById(R.id.rl);
		rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
		rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
		imageView1 = (ImageView) findViewById(R.id.mv_1);
		imageView2 = (ImageView) findViewById(R.id.mv_2);
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		listener = new imageOnTouchListener();
		imageView1.setOnTouchListener(listener);
		imageView2.setOnTouchListener(listener);
		Toast.makeText(getApplicationContext(), "请找出两幅图中三处不同点",
				Toast.LENGTH_LONG).show();
	}

	imageOnTouchListener	listener;
	/**
	 * Count of differences left, starting at 3; each of the three flags turns false once its point
	 * is found, so a point counts only once whichever image is touched.
	 */
	int						k			= 3;
	boolean					flag_1		= true;
	boolean					flag_2		= true;
	boolean					flag_3		= true;
	static final int		TIME_MSG	= 1;

	class imageOnTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			float x;
			float y;
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				width1 = rl_1.getWidth();
				height1 = rl_1.getHeight();
				int imageId = v.getId();

				float Y1_view, Y2_view, Y3_view;
				float X1_view, X2_view, X3_view;
				float Y1_view_mv1 = 0, Y2_view_mv1 = 0, Y3_view_mv1 = 0;
				iPoint1_X = 257;
				iPoint1_Y = 252;
				iPoint2_X = 71;
				iPoint2_Y = 310;
				iPoint3_X = 376;
				iPoint3_Y = 320;
				iPoint1_X_l = iPoint1_X;
				iPoint2_X_l = iPoint2_X;
				iPoint3_X_l = iPoint3_X;
				iPoint1_Y_l = iPoint1_Y;
				iPoint2_Y_l = iPoint2_Y;
				iPoint3_Y_l = iPoint3_Y;
				Log.i("123", width1 + "&&" + height1);

				// Scales the reference space to the layout, e.g. rl_1 at 1080×750 gives w = 1.5
				// and h = 1.5.
				w = width1 / 720;
				h = height1 / 500;

				// Area factor against 600×600, e.g. 1080×750 gives r = 2.25, so radiusNow = 40 ×
				// 2.25 = 90.
				r = width1 * height1 / (600 * 600);
				Log.i("123", "w=" + w + "h=" + h + "r=" + r);

				X1_view = iPoint1_X * w;
				Y1_view = iPoint1_Y * h;
				X2_view = iPoint2_X * w;
				Y2_view = iPoint2_Y * h;
				X3_view = iPoint3_X * w;
				Y3_view = iPoint3_Y * h;
				// Both image ids give the same result: the second circle sits one rl_1 height plus
				// 40 px below the first.
				switch (imageId)
				{
					case R.id.mv_1:
						Y1_view_mv1 = height1 + 40 + Y1_view;
						Y2_view_mv1 = height1 + 40 + Y2_view;
						Y3_view_mv1 = height1 + 40 + Y3_view;
						break;
					case R.id.mv_2:
						Y1_view_mv1 = height1 + 40 + Y1_view;
						Y2_view_mv1 = height1 + 40 + Y2_view;
						Y3_view_mv1 = height1 + 40 + Y3_view;
						break;
				}
				Log.i(
						"event.getx获取相对视图的坐标",
						"event.getx: " + X1_view + "event.gety: " + Y1_view);

				// Turns the touch back into reference coordinates, e.g. x 385.5 / 1.5 = 257.
				x = event.getX() / w;
				y = event.getY() / h;
				float d_1_X_c1 = (x - iPoint1_X) * (x - iPoint1_X)
						+ (y - iPoint1_Y) * (y - iPoint1_Y);
				float d_1_X_c2 = (x - iPoint2_X) * (x - iPoint2_X)
						+ (y - iPoint2_Y) * (y - iPoint2_Y);
				float d_1_X_c3 = (x - iPoint3_X) * (x - iPoint3_X)
						+ (y - iPoint3_Y) * (y - iPoint3_Y);
				float d_X_c1 = (x - iPoint1_X_l) * (x - iPoint1_X_l)
						+ (y - iPoint1_Y) * (y - iPoint1_Y);
				float d_X_c2 = (x - iPoint2_X_l) * (x - iPoint2_X_l)
						+ (y - iPoint2_Y) * (y - iPoint2_Y);
				float d_X_c3 = (x - iPoint3_X_l) * (x - iPoint3_X_l)
						+ (y - iPoint3_Y) * (y - iPoint3_Y);
				// A hit is a squared distance below 1600, i.e. within 40 reference units; the
				// press must be close to one point and strictly farther from the other two, and a
				// distance of exactly 1600 matches no branch.
				float r1 = 40 * 40;

				int radiusNow = (int) (radius * r);
				if (d_1_X_c1 < r1 && d_1_X_c2 > r1 && d_1_X_c3 > r1)
				{
					if (flag_1)
					{
						rl.addView(new MyViewGame(getApplicationContext(),
								X1_view, Y1_view, radiusNow));
						rl.addView(new MyViewGame(getApplicationContext(),
								X1_view, Y1_view_mv1, radiusNow));
						imageView2.invalidate();
						imageView2.bringToFront();
						flag_1 = false;
						// The toast shows the count after this find, e.g. 2 after the first one.
						k = k - 1;
						Toast.makeText(getApplicationContext(),
								"真棒！！还有" + k + "处不同", Toast.LENGTH_SHORT).show();
					} else
					{
						Toast.makeText(getApplicationContext(), "此处已找到，不能重复。。。。",
								Toast.LENGTH_SHORT).show();
					}
				} else if (d_1_X_c1 > r1 && d_1_X_c2 < r1 && d_1_X_c3 > r1)
				{
					if (flag_2)
					{
						rl.addView(new MyViewGame(getApplicationContext(),
								X2_view, Y2_view, radiusNow));
						rl.addView(new MyViewGame(getApplicationContext(),
								X2_view, Y2_view_mv1, radiusNow));
						flag_2 = false;
						k = k - 1;
						Toast.makeText(getApplicationContext(),
								"真棒！！还有" + k + "处不同", Toast.LENGTH_SHORT).show();
					} else
					{
						Toast.makeText(getApplicationContext(), "此处已找到，不能重复。。。。",
								Toast.LENGTH_SHORT).show();
					}

				} else if (d_1_X_c1 > r1 && d_1_X_c2 > r1 && d_1_X_c3 < r1)
				{
					if (flag_3)
					{
						rl.addView(new MyViewGame(getApplicationContext(),
								X3_view, Y3_view, radiusNow));
						rl.addView(new MyViewGame(getApplicationContext(),
								X3_view, Y3_view_mv1, radiusNow));
						flag_3 = false;
						k = k - 1;
						Toast.makeText(getApplicationContext(),
								"真棒！！还有" + k + "处不同", Toast.LENGTH_SHORT).show();
					} else
					{
						Toast.makeText(getApplicationContext(), "此处已找到，不能重复。。。。",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
			// Not consuming the press means each new ACTION_DOWN is handled again, while later
			// moves in the same gesture are not delivered to this listener.
			return false;
		}

	}

}
