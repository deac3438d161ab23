package com.solvevia.StarFace;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.FaceServer;
import stubs.ShadowFaceDetector;

/** Helpers the tests share: waiting for the app's worker threads, and opening the photo screen. */
class Screens {
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	static Bitmap photo(int w, int h, int color) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bm.eraseColor(color);
		return bm;
	}

	/** The threads running now, the stand-in server's among them. */
	static Set<Thread> threads() throws Exception {
		FaceServer.start();
		return new HashSet<>(Thread.getAllStackTraces().keySet());
	}

	/** Waits until each thread started since before, but daemons, has ended. */
	static void awaitEnded(Set<Thread> before) throws InterruptedException {
		await(() -> Thread.getAllStackTraces().keySet().stream().allMatch(t -> t.isDaemon() || before.contains(t)));
	}

	/** Opens the photo screen on photo (null: a demo photo) with the faces set, once detection is done. */
	static StarFaceImageView photoScreen(Intent intent, Bitmap photo, float[]... faces) throws Exception {
		return photoController(intent, photo, faces).get();
	}

	static ActivityController<StarFaceImageView> photoController(Intent intent, Bitmap photo, float[]... faces) throws Exception {
		FaceServer.start();
		ShadowFaceDetector.setFaces(faces);
		BitmapRGB.mImage = photo;
		ShadowToast.reset(); // the toast of an earlier photo screen must not pass for this one's
		ActivityController<StarFaceImageView> c = Robolectric.buildActivity(StarFaceImageView.class, intent).setup();
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Detect spent"));
		clicksGo(c.get(), 0);
		return c;
	}

	/** Fixes the value the screen's button Random gives: 19 of 39 opens the ad. */
	static void clicksGo(Activity a, int n) {
		ReflectionHelpers.setField(a, "rand", new Random() {
			public int nextInt(int bound) {
				return n;
			}
		});
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
