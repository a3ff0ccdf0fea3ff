package com.lenovo.service.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.livechat.biz.ActionRequest;
import com.lenovo.service.livechat.biz.ActionRequestCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubs.chat.ChatServer;

/** The chat stand-in (chat.example, stubs/hosts) fresh for each test, and helpers the chat tests share. */
public final class LiveChat {
	private static ChatServer server;

	private static final List<ServiceController<ChatService>> services = new ArrayList<ServiceController<ChatService>>();

	public static synchronized ChatServer start() throws Exception {
		end();
		if (server == null) {
			server = ChatServer.start(80);
		}
		server.reset();
		return server;
	}

	/** Destroys the chat services the last test started, so that none polls on after it. */
	public static synchronized void end() {
		for (ServiceController<ChatService> s : services) {
			s.destroy();
		}
		services.clear();
	}

	/** Idles the main looper until cond holds (AsyncTasks and timers run on real threads), at most 15 s. */
	public static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Starts the activity the manifest's intent filters give the intent (as the app's livechat:// links do). */
	public static <T extends Activity> T open(Class<T> expected, Intent intent) {
		if (intent.getComponent() == null) {
			assertEquals(expected.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> expected, String uri) {
		return open(expected, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	/** Waits for the activity to start another one and gives that intent. */
	public static Intent next(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for a dialog of DialogForTowButton's layout whose text holds words, and gives it. */
	public static Dialog dialog(final String words) throws Exception {
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.dialog_content) != null
					&& ((TextView) d.findViewById(R.id.dialog_content)).getText().toString().contains(words);
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the button with that text in a DialogForTowButton dialog. */
	public static void tap(Dialog d, String text) {
		for (int id : new int[] {R.id.dialog_agree, R.id.dialog_quit, R.id.dialog_neutral}) {
			TextView b = (TextView) d.findViewById(id);
			if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(text)) {
				b.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no button " + text);
	}

	/** Asks for a chat with the app's own actions as ChatUtility does, waits for the stand-in operator to accept, gives its id. */
	public static int acceptedChat(String dept) throws Exception {
		ActionRequest request = new ActionRequest();
		request.setDepartmentId(dept);
		request.setNickName("乐服务App用户");
		request.setIMEI("860000000000001");
		assertEquals(1, request.doAction());
		String id = request.getJSONData().getString("chatid");
		ActionRequestCheck check = new ActionRequestCheck();
		check.setChatId(id);
		assertEquals(1, check.doAction());
		assertEquals("accept", check.getJSONData().getString("request_state"));
		return Integer.parseInt(id);
	}

	/** Plays the system's part for the chat screen: a running ChatService for the chat that binding gives back. */
	public static ChatService chatService(int chatId) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ChatService.class).putExtra("chatid", chatId);
		ServiceController<ChatService> controller = Robolectric.buildService(ChatService.class, intent).create().startCommand(0, 1);
		services.add(controller);
		ChatService service = controller.get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class), service.onBind(intent));
		return service;
	}

	/** Plays the device's media store for the camera and gallery hand-offs: scanned files and picked images by their path. */
	public static class MediaStoreStandIn extends ContentProvider {
		private final List<String> files = new ArrayList<String>();

		public Uri add(String path) {
			files.add(path);
			return Uri.parse("content://media/external/images/media/" + files.size());
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {files.get(Integer.parseInt(uri.getLastPathSegment()) - 1)});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	public static MediaStoreStandIn mediaStore() {
		return Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY).get();
	}

	/** The chat screen for an accepted chat, opened by its livechat:// link, with the service behind it. */
	public static ActivityController<Chat> chat(int chatId) throws Exception {
		chatService(chatId);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("livechat://chat/" + chatId));
		assertEquals(Chat.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(Chat.class, intent).setup();
	}
}
