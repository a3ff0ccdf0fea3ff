/* Stand-in for the Baidu location SDK: each requestLocation() on a started client reports what
 * Android's LocationManager last knew (GPS first when the option opens it, then the network
 * provider), with province, city and address from the Geocoder when the option asks for them, to
 * the registered listeners on the main thread. Coordinates are the provider's own, not converted. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		if (!started)
			return;
		new Thread() {
			public void run() {
				final BDLocation location = locate();
				handler.post(new Runnable() {
					public void run() {
						if (started)
							for (BDLocationListener listener : listeners)
								listener.onReceiveLocation(location);
					}
				});
			}
		}.start();
	}

	private BDLocation locate() {
		BDLocation bd = new BDLocation();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location loc = null;
		if (option.openGps)
			loc = lastKnown(lm, LocationManager.GPS_PROVIDER);
		bd.locType = 1;
		if (loc == null) {
			loc = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
			bd.locType = 2;
		}
		if (loc == null) {
			bd.locType = 0;
			return bd;
		}
		bd.latitude = loc.getLatitude();
		bd.longitude = loc.getLongitude();
		if ("all".equals(option.addrType)) {
			try {
				List<Address> list = new Geocoder(context).getFromLocation(bd.latitude, bd.longitude, 1);
				if (list != null && !list.isEmpty()) {
					Address a = list.get(0);
					bd.province = a.getAdminArea();
					bd.city = a.getLocality();
					bd.addrStr = a.getAddressLine(0);
				}
			} catch (IOException e) {
			}
		}
		return bd;
	}

	/** Null when the provider is missing or not permitted. */
	private static Location lastKnown(LocationManager lm, String provider) {
		try {
			return lm.getLastKnownLocation(provider);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
