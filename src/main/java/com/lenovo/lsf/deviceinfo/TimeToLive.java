/*
 * Tracks a lifetime in seconds that began at a wall-clock effective time. The constructor turns it
 * once into a deadline on the elapsed-realtime clock, so later wall-clock changes do not move the
 * expiry. The deadline is set one minute early. Only the TTL and the effective time go to JSON,
 * and fromJson recomputes the deadline from them.
 */
package com.lenovo.lsf.deviceinfo;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeToLive {

	private int ttl = 0;
	private long expiredElapsedRealTime = 0L;
	private long effectiveTime = System.currentTimeMillis();

	public final long getEffectiveTime() {
		return effectiveTime;
	}

	public TimeToLive(int ttlInSeconds) {
		this(ttlInSeconds, System.currentTimeMillis());
	}

	public TimeToLive(int ttlInSeconds, long effectiveTime) {
		ttl = ttlInSeconds;
		this.effectiveTime = effectiveTime;
		// Example: ttl 3600 s, an effective time 600000 ms ago and elapsedRealtime 5000000 give
		// 5000000 + 3600000 - 600000 - 60000 = 7940000. A 60-second TTL starting now expires
		// almost at once.
		expiredElapsedRealTime = SystemClock.elapsedRealtime()
				+ (ttl * 1000L) // ttl time in milisecond
				- (System.currentTimeMillis() - this.effectiveTime) // time has elapsed
				- 60000; // ahead of 1 min
	}

	public final int getTtl() {
		return ttl;
	}

	public final boolean isExpired() {
		return SystemClock.elapsedRealtime() > expiredElapsedRealTime;
	}

	@Override
	public String toString() {
		return "ttl=" + ttl + ":expiredElapsedRealTime=" + expiredElapsedRealTime
				+ ":effectiveTime=" + effectiveTime;
	}

	public final void toJson(JSONObject jobj) {
		assert(jobj != null);

		try {
			jobj.put("TimeToLive.TTL", ttl);
			jobj.put("TimeToLive.EffectiveTime", effectiveTime);
		} catch (JSONException e0) {
			// This should never happen.
		}
	}

	public static TimeToLive fromJson(JSONObject jobj) {

		assert(jobj != null);

		// Missing keys default to 0, so an empty object gives TTL 0 from effective time 0. That
		// time lies far in the past, so the result is already expired.
		int ttlInSeconds = 0;
		if (jobj.has("TimeToLive.TTL")) {
			ttlInSeconds = jobj.optInt("TimeToLive.TTL");
		}

		long effectiveTime = 0L;
		if (jobj.has("TimeToLive.EffectiveTime")) {
			effectiveTime = jobj.optLong("TimeToLive.EffectiveTime");
		}

		return new TimeToLive(ttlInSeconds, effectiveTime);
	}

}
