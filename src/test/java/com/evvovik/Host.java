/*
 * Prepares a Robolectric run. setUp starts the replacement school server once, points the HTTP
 * proxy properties at it, mounts external storage, registers a started MessageService for
 * bindService, and sets Wi-Fi and a device position. waitFor, nextStarted and open then let tests
 * follow the app across threads and screens.
 */
package com.evvovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.evvovik.service.MessageService;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import schoolserver.SchoolServer;

/**
 * The host's part that Robolectric lacks, for the launcher and the tests: the school server
 * replacement on 127.0.0.1 behind the proxy setting, a real MessageService binder for bindService,
 * mounted external storage, a device position and Wi-Fi.
 */
public final class Host {
	/**
	 * Static so that one server serves every test in the JVM; setUp starts it only when it is
	 * null.
	 */
	public static SchoolServer server;
	/**
	 * The service instance whose binder bindService returns, so tests can reach it directly.
	 */
	public static MessageService service;

	private Host() {
	}

	public static Application setUp() throws IOException {
		if (server == null) {
			server = SchoolServer.start();
		}
		// A client that follows these proxy properties sends its HTTP traffic to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Mounted so that external storage paths, such as those FileUtils.init builds, can be
		// written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// setupService runs the service's creation, so its binder is ready before the app binds.
		service = Robolectric.setupService(MessageService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MessageService.class), service.onBind(new Intent()));
		// Starts on Wi-Fi; a test can call wifi(false) afterwards to appear to be on a mobile
		// connection.
		wifi(true);
		position(22.5431, 114.0579);
		return app;
	}

	public static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is always connected; only its type changes, TYPE_WIFI for true and
		// TYPE_MOBILE for false.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	public static void position(double latitude, double longitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Stamped with the current time so the fix reads as fresh.
		location.setTime(System.currentTimeMillis());
		// Hands the fix to the shadowed location manager under the GPS provider enabled above.
		shadowOf(lm).simulateLocation(location);
	}

	/** Runs the main looper, letting the app's worker threads answer, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// Limits the wait to 15 seconds of real time; going past it fails the test with an
		// AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// idle runs the main-thread tasks that are due, which is where worker threads post
			// their answers.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more pass runs any tasks posted by the same work that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app started, if any, or null. */
	public static Intent nextStarted() {
		// Robolectric removes the intent it returns, so each started activity is reported only
		// once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws ClassNotFoundException {
		// Only explicit intents work, since the class comes from the component name; a missing
		// class throws ClassNotFoundException.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The intent is passed in so the new activity's getIntent carries its extras.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
