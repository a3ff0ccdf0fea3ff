/*
 * Prepares the game's picture data and then hands off to ActivityGameStart. On a first run
 * (preference isPassGame missing or true), a worker thread posts form data to a web service and
 * unwraps JSON from its XML reply. It caches the first three levels' ids, picture names and answer
 * coordinates in default SharedPreferences, then signals the main-thread Handler. The Handler
 * starts another thread that downloads every picture and finally launches the game. While pictures
 * stream to external storage, each chunk raises a shared byte counter and posts a message that
 * widens the progress bar. Later runs, and any failed request, go straight to the game.
 */
package com.lenovo.service;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.service.ad.DownloadHelper;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelGameStart;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
 * 游戏加载进度条界面 判断是否为第一次启动程序 如果是，则将数据请求下来，并写入缓存 如果不是，则直接启动游戏。
 */
public class ActivityGameLoading extends Activity implements OnClickListener {

	/**
	 * Self reference, used as the Context inside the anonymous classes and worker threads.
	 */
	private ActivityGameLoading activity;
	/**
	 * Created in initView on the main thread, so its messages run there: what 1 starts the picture
	 * downloads and what 3 redraws the progress bar.
	 */
	private Handler handler;

	/**
	 * Default SharedPreferences. It holds the isPassGame flag, the fallback image server and every
	 * cached level value written by setPointCache.
	 */
	private SharedPreferences share_isPass;

	// 进度条 背景宽
	private int tv_width;
	/**
	 * 已下载文件大小
	 */
	private int downloadSize;
	private int downProgress;
	/**
	 * tv_game_loading组件
	 */

	private TextView tv_game_loading_background1;
	private TextView tv_game_loading_background2;
	private TextView tv_game_loading_background3;
	private ImageView img_back;

	private TextView tv_game_rule;
	private TextView tv_game_start;

	private ImageView img_prizea;
	private ImageView img_prizeb;
	private ImageView img_prizec;

	private DownloadHelper downloadHelper;

	private long size;
	/**
	 * Sum of every aSize and bSize in the reply and the denominator of the progress percentage. It
	 * is only ever added to, so it starts from zero each time the activity is created.
	 */
	private int totalSize;
	/**
	 * Levels parsed by getGameSpotProgress. It stays null when the reply has no data, and the
	 * download loop then does nothing.
	 */
	private ArrayList<ModelGameStart> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去除标题及信息栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_game_loading);
		// 具体的宽高参数
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		activity = this;
		initView();
	}

	private void initView() {

		share_isPass = PreferenceManager.getDefaultSharedPreferences(activity);

		downloadHelper = new DownloadHelper();

		tv_game_loading_background1 = (TextView) findViewById(R.id.tv_game_loading_background1);
		tv_game_loading_background2 = (TextView) findViewById(R.id.tv_game_loading_background2);
		tv_game_loading_background3 = (TextView) findViewById(R.id.tv_game_loading_background3);

		// Full width of the progress bar in pixels, converted from the dimension resource; the
		// filled part is scaled against it.
		tv_width = (int) this.getResources().getDimension(
				R.dimen.dimen_game_loading_190_dp);

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				int what = msg.what;
				switch (what) {
				case 1:

					// 开启一个线程，根据下载到的图片地址，下载图片进行保存

					new Thread() {
						public void run() {

							// Pictures are fetched one after another, A then B for each level.
							// Failures are logged inside loadImageFromUrl and the loop goes on, so
							// the game starts even if some pictures were not saved.
							for (int j = 0; list != null && j < list.size(); j++) {

								ModelGameStart model = list.get(j);

								String url_a = model.getPicA();
								String url_b = model.getPicB();

								loadImageFromUrl("http://app.service.example/image/"
										+ url_a, url_a);
								loadImageFromUrl("http://app.service.example/image/"
										+ url_b, url_b);

							}
							// 当所有图片都下载保存完毕，进行游戏启动跳转
							startGame();

						};
					}.start();

					break;

				case 3:

					// The integer division happens before the float conversion, so the percent is
					// truncated. For example, 50,000 of 186,000 bytes gives 5,000,000 / 186,000 =
					// 26, not 26.88.
					float persent = (downloadSize * 100) / totalSize;

					// 得到现在进度条的宽度
					int current_width = (int) ((persent * tv_width) / 100);

					ViewGroup.LayoutParams lp2;

					lp2 = tv_game_loading_background2.getLayoutParams();

					lp2.width = current_width;
					tv_game_loading_background2.setLayoutParams(lp2);

					tv_game_loading_background3.setText("loading..."+persent+"%");

					break;

				default:
					break;
				}
			}
		};

		// 判断是否通过闯关游戏，如果没有的话，请求图片并写入缓存。 如果是，则跳过本步骤，直接进入下一个步骤
		if (!share_isPass.getBoolean("isPassGame", true)) {

			startGame();

		} else {

			// The request runs off the main thread, because Android forbids network I/O there.
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						getGameSpotProgress();

						// Reached only when getGameSpotProgress returns normally. By then it has
						// already posted message 1, so the downloads and the game launch proceed
						// on their own.
						share_isPass.edit().putBoolean("isPassGame", false)
								.commit();

					} catch (SocketNotConnectException e) {
						e.printStackTrace();
						// On a failed or unparsable request the game starts at once, with no
						// cached levels or downloaded pictures. The flag stays true, so the next
						// launch tries again.
						startGame();
					} catch (JSONException e) {
						e.printStackTrace();
						startGame();
					}

				}
			}).start();

		}
	}

	/**
	 * 获取图片地址并请求图片进行本地保存。
	 * 
	 * @throws SocketNotConnectException
	 * @throws JSONException
	 */
	public synchronized void getGameSpotProgress()
			throws SocketNotConnectException, JSONException {
		// Stays null unless the XML parse succeeds or an exception message replaces it. Below,
		// both null and timeout-like texts are turned into SocketNotConnectException.
		String result = null;
		JSONObject jo = null;
		Document doc = null;
		String webServiceURL = "http://app.service.example/Service2.asmx/GetSpotGamePic";

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Sends the phone model and IMEI as UTF-8 URL-encoded form fields.
		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("imei", Util
				.getIMEIFromAndroid(activity)));

		HttpPost request = new HttpPost(webServiceURL);// HttpPost请求

		Log.v("ActivityGameLoading", webServiceURL);
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(request);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				DataInputStream dis = new DataInputStream(httpResponse
						.getEntity().getContent());

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// 禁止DOCTYPE及外部实体
				try {
					// Rejecting any DOCTYPE keeps external entities out of the reply. If the
					// parser does not know this feature, entity expansion is turned off instead.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					factory.setExpandEntityReferences(false);
				}
				doc = factory.newDocumentBuilder().parse(dis);

			}

			// For a status other than 200, doc is still null here, so this call throws and the
			// general catch below takes over.
			Element root = doc.getDocumentElement();

			// The JSON arrives as the text of the root element, with markup characters written as
			// word tokens. The replace chain turns these back into >, < and ;, and the newline
			// token into br /.
			result = root.getFirstChild().getNodeValue();

			result = result.replace("lenovogreater", ">")
					.replace("lenovoless", "<").replace("lenovonewline", "br /")
					.replace("lenovoand", "&")
					.replace("lenovodash", ";");
			Log.e("result", result);

		} catch (SAXParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Any other failure keeps only its message, which is matched against the socket and
			// timeout texts next. Other messages then fail to parse as JSON and raise
			// JSONException.
			result = e.getMessage();
		}
		if (result == null || result.trim().equals("Socket is not connected")
				|| result.trim().contains("timed out")) {

			throw new SocketNotConnectException();
		}

		try {
			jo = new JSONObject(result);

		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}

		// getInt throws JSONException if totalCount is absent. A count of zero or less skips
		// parsing and leaves list as it was.
		int totalCount = jo.getInt("totalCount");
		if (totalCount > 0) {

			// data holds the array as a string, so it is parsed a second time, and each element is
			// likewise re-parsed from its string form.
			JSONArray jsonArray = new JSONArray(jo.getString("data"));
			int len = jsonArray.length();
			if (len > 0) {

				list = new ArrayList<ModelGameStart>();

				for (int i = 0; i < len; i++) {
					JSONObject json = new JSONObject(jsonArray.getString(i));
					ModelGameStart model = new ModelGameStart();
					if (json.has("id")) {
						model.setId(json.getInt("id"));
					}
					if (json.has("picA")) {
						model.setPicA(json.getString("picA"));
					}
					if (json.has("picB")) {
						model.setPicB(json.getString("picB"));
					}
					if (json.has("spotA")) {
						model.setSpotA(json.getString("spotA"));
					}
					if (json.has("spotB")) {
						model.setSpotB(json.getString("spotB"));
					}
					if (json.has("spotC")) {
						model.setSpotC(json.getString("spotC"));
					}
					// Sizes are summed into totalSize as they are read. For example, three levels
					// with 30,000 and 32,000 byte pictures give 186,000.
					if (json.has("aSize")) {
						model.setaSize(json.getInt("aSize"));
						totalSize += json.getInt("aSize");
					}
					if (json.has("bSize")) {
						model.setbSize(json.getInt("bSize"));
						totalSize += json.getInt("bSize");
					}
					list.add(model);
				}

				// Called only when at least one level was parsed.
				setPointCache();
			}

		}

		// Posted on every normal return, even with no data, so the handler always moves on to
		// downloading and then starting the game.
		handler.sendEmptyMessage(1);

	}

	/**
	 * 将数据写入缓存中
	 */
	private void setPointCache() {

		// Caches exactly the first three levels and needs at least three; with fewer, nothing is
		// written. Each value is committed through its own editor.
		if (list.size() >= 3) {
			// 每关图片id的缓存
			share_isPass.edit()
					.putString("pic1id", String.valueOf(list.get(0).getId()))
					.commit();
			share_isPass.edit()
					.putString("pic2id", String.valueOf(list.get(1).getId()))
					.commit();
			share_isPass.edit()
					.putString("pic3id", String.valueOf(list.get(2).getId()))
					.commit();

			// 每关图片的缓存
			share_isPass.edit().putString("pic1a", list.get(0).getPicA())
					.commit();
			share_isPass.edit().putString("pic1b", list.get(0).getPicB())
					.commit();

			share_isPass.edit().putString("pic2a", list.get(1).getPicA())
					.commit();
			share_isPass.edit().putString("pic2b", list.get(1).getPicB())
					.commit();

			share_isPass.edit().putString("pic3a", list.get(2).getPicA())
					.commit();
			share_isPass.edit().putString("pic3b", list.get(2).getPicB())
					.commit();

			// 每张图片中的三个答案点存入缓存

			String[] spot1a = list.get(0).getSpotA().split(" ");
			String[] spot1b = list.get(0).getSpotB().split(" ");
			String[] spot1c = list.get(0).getSpotC().split(" ");

			// Each spot string holds x and y separated by one space, so "120 45" yields x 120 and
			// y 45.
			int spot1ax = Integer.valueOf(spot1a[0]);
			int spot1ay = Integer.valueOf(spot1a[1]);

			int spot1bx = Integer.valueOf(spot1b[0]);
			int spot1by = Integer.valueOf(spot1b[1]);

			int spot1cx = Integer.valueOf(spot1c[0]);
			int spot1cy = Integer.valueOf(spot1c[1]);

			share_isPass.edit().putInt("spot1ax", spot1ax).commit();
			share_isPass.edit().putInt("spot1ay", spot1ay).commit();
			share_isPass.edit().putInt("spot1bx", spot1bx).commit();
			share_isPass.edit().putInt("spot1by", spot1by).commit();
			share_isPass.edit().putInt("spot1cx", spot1cx).commit();
			share_isPass.edit().putInt("spot1cy", spot1cy).commit();

			// The second level is parsed the same way. Keys are the level number, then the spot
			// letter, then the axis.
			String[] spot2a = list.get(1).getSpotA().split(" ");
			String[] spot2b = list.get(1).getSpotB().split(" ");
			String[] spot2c = list.get(1).getSpotC().split(" ");

			int spot2ax = Integer.valueOf(spot2a[0]);
			int spot2ay = Integer.valueOf(spot2a[1]);

			int spot2bx = Integer.valueOf(spot2b[0]);
			int spot2by = Integer.valueOf(spot2b[1]);

			int spot2cx = Integer.valueOf(spot2c[0]);
			int spot2cy = Integer.valueOf(spot2c[1]);

			share_isPass.edit().putInt("spot2ax", spot2ax).commit();
			share_isPass.edit().putInt("spot2ay", spot2ay).commit();
			share_isPass.edit().putInt("spot2bx", spot2bx).commit();
			share_isPass.edit().putInt("spot2by", spot2by).commit();
			share_isPass.edit().putInt("spot2cx", spot2cx).commit();
			share_isPass.edit().putInt("spot2cy", spot2cy).commit();

			// Third level, stored under the spot3 keys.
			String[] spot3a = list.get(2).getSpotA().split(" ");
			String[] spot3b = list.get(2).getSpotB().split(" ");
			String[] spot3c = list.get(2).getSpotC().split(" ");

			int spot3ax = Integer.valueOf(spot3a[0]);
			int spot3ay = Integer.valueOf(spot3a[1]);

			int spot3bx = Integer.valueOf(spot3b[0]);
			int spot3by = Integer.valueOf(spot3b[1]);
			int spot3cx = Integer.valueOf(spot3c[0]);
			int spot3cy = Integer.valueOf(spot3c[1]);

			share_isPass.edit().putInt("spot3ax", spot3ax).commit();
			share_isPass.edit().putInt("spot3ay", spot3ay).commit();
			share_isPass.edit().putInt("spot3bx", spot3bx).commit();
			share_isPass.edit().putInt("spot3by", spot3by).commit();
			share_isPass.edit().putInt("spot3cx", spot3cx).commit();
			share_isPass.edit().putInt("spot3cy", spot3cy).commit();
		}

	}

	/**
	 * 通过URL获取图片并保存到本地
	 * 
	 * @param imageUrl
	 * @param imgageName
	 * @return
	 */
	protected Drawable loadImageFromUrl(String imageUrl, String imgageName) {

		// On the main path this stays null, because saveFile receives the reference by value and
		// cannot set it. Only the fallback branch fills it.
		Drawable drawable = null;

		try {

			// 文件请求
			HttpGet httpRequest = new HttpGet(imageUrl);

			// 取得HttpClient对象
			HttpClient httpclient = new DefaultHttpClient();

			// 请求 HttpClient
			HttpResponse response = httpclient.execute(httpRequest);

			// A non-200 status is turned into FileNotFoundException so that it reaches the
			// fallback branch below, just like a real missing file.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new FileNotFoundException(imageUrl);
			}

			// 取得返回的数据
			HttpEntity entity = response.getEntity();

			InputStream inputStream = entity.getContent();

			// 输出文件
			saveFile(drawable, imgageName, inputStream);

		} catch (FileNotFoundException e) {

			// 使用IP地址代替，请求文件
			InputStream fallbackStream = null;
			try {

				// Retries the same path against the fallback server (default preference
				// "game_image_server"). This fallback only decodes the image into a Drawable and
				// does not save it.
				fallbackStream = new URL(imageUrl.replace("http://app.service.example",
						share_isPass.getString("game_image_server", "http://203.0.113.14")))
						.openStream();
				drawable = Drawable.createFromStream(fallbackStream, "src");
			} catch (Exception e1) {

				Log.e("ImageLoader", e1.getMessage(), e1);

			} finally {
				try {
					// The stream is null when the fallback URL could not be opened, so only an
					// opened stream is closed.
					if (fallbackStream != null) {
						fallbackStream.close();
					}
				} catch (IOException e1) {
					Log.e("ImageLoader", e1.getMessage(), e1);
				}
			}
		} catch (Exception e) {
			// Other errors on the main request are logged and not retried.
			Log.e("ImageLoader", e.getMessage(), e);
		}

		return drawable;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

	// 开始游戏
	private void startGame() {
		// Called from both the main thread and worker threads. Finishing this activity removes the
		// loading screen from the back stack, so pressing back in the game skips it.
		Intent intent = new Intent(this, ActivityGameStart.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * 将文件进行保存
	 * 
	 * @param dw
	 * @param fileName
	 * @param inputStream
	 */
	public void saveFile(Drawable dw, String fileName, InputStream inputStream) {
		// 得到图片的真实后缀名，将文件名进行拼接

		String imageFileName = downloadHelper.getImageFileName(fileName);

		FileOutputStream fileOutput = null;
		try {

			if (downloadHelper.getDirPath() != null) {
				Log.e("dir path", downloadHelper.getDirPath());
			} else {
				Log.e("dir path", "null");
			}

			// 判断SD卡是否存在
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);

			// When external storage is not mounted, the picture is skipped without a log entry and
			// the finally block just closes the stream.
			File file, dir;
			// 如果存在
			if (sdCardExist) {

				String path = downloadHelper.getDirPath() + imageFileName;
				dir = new File(downloadHelper.getDirPath());
				file = new File(path);

				// Canonical paths resolve dot segments and links. Appending a separator stops a
				// sibling folder such as images2 from passing as inside images. A name that
				// escapes the folder closes the stream and throws, and the catch below logs it.
				String dirCanonical = dir.getCanonicalPath();
				if (!dirCanonical.endsWith(File.separator)) {
					dirCanonical = dirCanonical + File.separator;
				}
				if (!file.getCanonicalPath().startsWith(dirCanonical)) {
					inputStream.close();
					throw new IOException("Invalid image file name: " + fileName);
				}

				// mkdir creates only the last folder, so the directory's parent must already
				// exist.
				if (!dir.exists()) {
					dir.mkdir();
				}

				// 如果文件路径中的文件不存在，则进行创建
				if (!file.exists()) {
					file.createNewFile();
				}

				// 得到文件的读写流

				byte[] bytes = new byte[1024];
				int len;

				fileOutput = new FileOutputStream(file);

				// Copies in 1 KB chunks. Each chunk adds to downloadSize and posts message 3, so
				// the bar advances as bytes arrive across all pictures.
				while ((len = inputStream.read(bytes)) != -1) {

					fileOutput.write(bytes, 0, len);// 在文件输出流中将数据写入文件

					downloadSize += len;

					handler.sendEmptyMessage(3);

				}

				inputStream.close();
				fileOutput.close();

			}
		} catch (Exception e) {
			Log.e("saveImageFile", e.getMessage());
		} finally {
			// This block closes both streams on every path, including after an early throw.
			try {
				if (fileOutput != null) {
					fileOutput.close();
				}
			} catch (IOException e) {
				Log.e("saveImageFile", e.getMessage());
			}
			try {
				inputStream.close();
			} catch (IOException e) {
				Log.e("saveImageFile", e.getMessage());
			}
		}
	}

}
