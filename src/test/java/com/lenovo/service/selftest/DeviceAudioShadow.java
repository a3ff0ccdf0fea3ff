package com.lenovo.service.selftest;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * A device takes "key=value" audio parameters with or without the closing ';' (the mic test
 * sends "mic_path=primary"); Robolectric's shadow insists on it. This one takes both.
 */
@Implements(AudioManager.class)
public class DeviceAudioShadow extends ShadowAudioManager {
	@Implementation
	@Override
	protected void setParameters(String keyValuePairs) {
		super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
	}
}
