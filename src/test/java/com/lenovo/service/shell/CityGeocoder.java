package com.lenovo.service.shell;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The platform geocoder, which Robolectric leaves without answers: every point lies in 上海市. */
@Implements(Geocoder.class)
public class CityGeocoder {

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address a = new Address(Locale.CHINA);
		a.setAdminArea("上海市");
		a.setLocality("上海市");
		a.setAddressLine(0, "上海市浦东新区");
		List<Address> l = new ArrayList<Address>();
		l.add(a);
		return l;
	}
}
