package com.lenovo.service.bbs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric fakes TabActivity and TabHost (a TabHost outside the layout, tabs as a list): these shadows
 * put the framework's own back, so MainTabActivity runs its layout's TabHost and its tabs start their activities.
 */
public final class RealTabs {
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
		@RealObject
		private TabActivity real;

		@Implementation
		protected TabHost getTabHost() {
			return reflector(TabActivityReflector.class, real).getTabHost();
		}
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Tab content: the tab's activity, started the Robolectric way (created, resumed, not attached to a window). */
	@Implements(LocalActivityManager.class)
	public static class TabContent {
		private final Map<String, Activity> started = new HashMap<>();

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			Activity a = started.get(id);
			if (a == null) {
				a = Robolectric.buildActivity(activityClass(intent), intent)
						.create().start().postCreate(null).resume().get();
				started.put(id, a);
			}
			return a.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.get(id);
		}

		@Implementation
		protected void removeAllActivities() {
			started.clear();
		}

		@SuppressWarnings("unchecked")
		private static Class<? extends Activity> activityClass(Intent intent) {
			try {
				return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();
	}
}
