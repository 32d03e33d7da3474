/*
 * startLocation either reuses the newest cached position or asks the enabled providers for a fresh
 * one, and arms a timeout that the first fix cancels. Both paths end in onFix. onFix stores the
 * static latitude and longitude strings and hands the listener the position and an address line
 * from the Geocoder. Location permission is needed for the LocationManager calls. Set the listener
 * before calling startLocation, because results are delivered only to the listener present at that
 * moment.
 */
package com.evvovik.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device position from Android's LocationManager (GPS or network). The last fix is kept for
 * getUserLat/getUserLong; the listener, when set, hears of each fix or of the failure. Callbacks
 * run on the main thread.
 */
public class BaiduLocationUtils {

	/** How long to wait for a first fix before giving up. */
	private static final long TIMEOUT = 20 * 1000;

	/**
	 * Static, so shared by every instance; both stay null until a first fix.
	 */
	private static String userLat = null;
	private static String userLong = null;

	private Context mContext;
	private LocationManager mLocationManager;
	private OnLocationListener mListener;
	/**
	 * Tied to the main looper, so every listener call runs on the UI thread wherever startLocation
	 * was called from.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnLocationListener {
		void onLocation(double longitude, double latitude, String addrStr);

		void onfialed();
	}

	public BaiduLocationUtils(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(OnLocationListener listener) {
		mListener = listener;
	}

	public static String getUserLat() {
		return userLat;
	}

	public static String getUserLong() {
		return userLong;
	}

	/**
	 * Takes the newest last known position of the enabled providers; without one, asks them for
	 * a fresh fix. No enabled provider, or no answer within TIMEOUT, is a failure.
	 */
	public void startLocation() {
		List<String> providers = new ArrayList<String>();
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (mLocationManager.isProviderEnabled(provider)) {
				providers.add(provider);
			}
		}
		if (providers.isEmpty()) {
			// The failure is posted rather than called, so like the other outcomes it reaches the
			// listener after startLocation has returned.
			mHandler.post(failed);
			return;
		}
		Location last = null;
		for (String provider : providers) {
			Location location = mLocationManager.getLastKnownLocation(provider);
			// The most recent fix wins: a GPS fix from 10 minutes ago loses to a network fix from
			// 1 minute ago.
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		if (last != null) {
			final Location fix = last;
			mHandler.post(new Runnable() {
				public void run() {
					onFix(fix);
				}
			});
			return;
		}
		for (String provider : providers) {
			// With a minimum time and distance of 0, the first fix from any provider is taken.
			// updateListener then removes itself from all providers at once.
			mLocationManager.requestLocationUpdates(provider, 0, 0, updateListener, Looper.getMainLooper());
		}
		// Cancelled by the first fix; if it fires first, it stops the updates and reports a
		// failure.
		mHandler.postDelayed(timeout, TIMEOUT);
	}

	private void onFix(Location location) {
		userLat = String.valueOf(location.getLatitude());
		userLong = String.valueOf(location.getLongitude());
		if (mListener != null) {
			// The listener receives longitude before latitude.
			mListener.onLocation(location.getLongitude(), location.getLatitude(), getAddress(location));
		}
	}

	private String getAddress(Location location) {
		// An empty string stands for every miss: no geocoder, no result, no address line, or an
		// I/O error.
		if (!Geocoder.isPresent()) {
			return "";
		}
		try {
			List<Address> addresses = new Geocoder(mContext).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
				return addresses.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
		}
		return "";
	}

	private Runnable failed = new Runnable() {
		public void run() {
			if (mListener != null) {
				mListener.onfialed();
			}
		}
	};

	private Runnable timeout = new Runnable() {
		public void run() {
			mLocationManager.removeUpdates(updateListener);
			failed.run();
		}
	};

	private LocationListener updateListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Updates are stopped and the timeout is cancelled before onFix runs, so each request
			// ends in exactly one fix or one failure.
			mLocationManager.removeUpdates(this);
			mHandler.removeCallbacks(timeout);
			onFix(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};
}
