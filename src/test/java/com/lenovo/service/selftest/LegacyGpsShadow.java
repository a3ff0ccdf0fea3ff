package com.lenovo.service.selftest;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

/**
 * The app targets SDK 22, where a device still takes GpsStatus listeners; Robolectric's SDK 35
 * shadow refuses them whatever the target. This one takes them, as such a device does.
 */
@Implements(LocationManager.class)
public class LegacyGpsShadow extends ShadowLocationManager {
	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return ((Set<GpsStatus.Listener>) ReflectionHelpers.getField(this, "gpsStatusListeners")).add(listener);
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		((Set<GpsStatus.Listener>) ReflectionHelpers.getField(this, "gpsStatusListeners")).remove(listener);
	}
}
