/*
 * Runs the app under Robolectric from LoadingActivity, follows every activity it starts, and then
 * renders the last screen to a PNG. Host supplies the server, service, storage, network and
 * position before the first screen is built.
 */
package com.evvovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evvovik.activity.base.LoadingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app as a user does, against the school server replacement, follows it
 * until it moves on, prints the screens it went through and writes target/start.png of the last one.
 * Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Host.setUp();
		// setup drives the activity through create, start and resume.
		Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		// Up to 30 seconds of real time are allowed for the first move.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Advances the main looper's clock by 100 ms, running posted and delayed tasks such as
			// timed screen changes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = Host.nextStarted();
			if (next != null) {
				screen = Host.open(next);
				System.out.println("screen: " + screen.getClass().getSimpleName());
				// Once the app moves, it gets 3 more seconds to move again; the loop ends when it
				// stays on one screen that long.
				end = System.currentTimeMillis() + 3000;
			}
			// Lets the app's worker threads run in real time between looper steps.
			Thread.sleep(20);
		}
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Exact 480 by 800 measuring and layout make the drawing the same size as the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// NATIVE graphics mode makes this draw real pixels into the bitmap.
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("last screen written to target/start.png");
	}
}
