/*
 * Bound service whose binder hands callers maps of request parameters keyed by name. Each call
 * builds a fresh HashMap, fills device identifiers from Util using the application context, and
 * sets location, type and id keys to empty strings.
 */
package com.lenovo.service.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.service.data.Util;

import java.util.HashMap;
import java.util.Map;

public class AIDLServiceForMagicPlus extends Service {
   
	@Override
	public IBinder onBind(Intent intent) {
        // A new binder is returned per bind; it holds no fields of its own, so separate instances
        // behave alike.
        return new AIDLServiceForMagicPlusImpl();
	}
	public class AIDLServiceForMagicPlusImpl extends IAIDLServiceForMagicPlus.Stub{

		@Override
		public Map<String, String> getParameterOfStation() throws RemoteException {
			// Station parameters: the two device identifiers plus four location keys set to empty
			// strings.
			Map<String, String> station_parameter=new HashMap<String, String>();
			station_parameter.put("imei", Util.getIMEI(getApplicationContext()));
			station_parameter.put("imsi", Util.getIMSI(getApplicationContext()));
			station_parameter.put("latitude", "");
			station_parameter.put("longitude", "");
			station_parameter.put("province", "");
			station_parameter.put("city", "");
			return station_parameter;
		}

		@Override
		public Map<String, String> getParameterOfDefaultAnnounceList() throws RemoteException {
			Map<String, String> defaultAnnounceList_parameter=new HashMap<String, String>();
			// Default list parameters carry the phone model along with the two identifiers.
			defaultAnnounceList_parameter.put("model", Util.GET_PHONE_MODEL());
			defaultAnnounceList_parameter.put("imei", Util.getIMEI(getApplicationContext()));
			defaultAnnounceList_parameter.put("imsi", Util.getIMSI(getApplicationContext()));
			return defaultAnnounceList_parameter;
		}

		@Override
		public Map<String, String> getParameterOfAnnounceListByType() throws RemoteException {
			Map<String, String> announceListByType_parameter=new HashMap<String, String>();
			announceListByType_parameter.put("model", Util.GET_PHONE_MODEL());
			announceListByType_parameter.put("imei", Util.getIMEI(getApplicationContext()));
			announceListByType_parameter.put("imsi", Util.getIMSI(getApplicationContext()));
			// Same keys as the default list, plus a type entry set to an empty string.
			announceListByType_parameter.put("type", "");
			return announceListByType_parameter;
		}

		@Override
		public Map<String, String> getParameterOfAnnounceContent() throws RemoteException {
			Map<String, String> announceContent_parameter=new HashMap<String, String>();
			// The id entry is an empty string; only the two identifiers are filled here.
			announceContent_parameter.put("id", "");
			announceContent_parameter.put("imei", Util.getIMEI(getApplicationContext()));
			announceContent_parameter.put("imsi", Util.getIMSI(getApplicationContext()));
			return announceContent_parameter;
		}
		
	}
}
