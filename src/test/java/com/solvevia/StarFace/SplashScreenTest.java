/*
 * Robolectric tests of the launch screen, SplashScreen, each started from the package's launch
 * intent with the local server running. They cover the three buttons and the background that
 * alternates every 3 s, plus pressed and cancelled button art. They also cover the camera, gallery
 * and demo paths into the photo screen. The last test runs the timer task that fetches a package
 * line and posts a notification.
 */
package com.solvevia.StarFace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.TimerTask;

import stubs.FaceServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	private SplashScreen a;

	@Before
	public void launch() throws Exception {
		FaceServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solvevia.StarFace");
		// The launcher intent must name SplashScreen, so the manifest's entry point is checked
		// here.
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
		a = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
	}

	/**
	 * Reads which drawable resource a view's background was made from, to tell normal, pressed and
	 * background art apart.
	 */
	private int background(int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void touch(int id, int action, float x, float y) {
		// Touches go to the text views, at coordinates local to the view, with down and event
		// times of 0.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private Intent press(int id) {
		// A press is a down and an up at the same point inside the button; the started intent, if
		// any, is returned.
		touch(id, MotionEvent.ACTION_DOWN, 10, 10);
		touch(id, MotionEvent.ACTION_UP, 10, 10);
		return Screens.next(a);
	}

	@Test
	public void launchShowsThreeButtonsAndSwitchesBackgroundEvery3s() {
		assertEquals("Snapshot", ((TextView) a.findViewById(R.id.txt_snap)).getText().toString());
		assertEquals("Load", ((TextView) a.findViewById(R.id.txt_pick)).getText().toString());
		assertEquals("Demo", ((TextView) a.findViewById(R.id.txt_demo)).getText().toString());
		assertEquals(R.drawable.wel_bg1, background(R.id.base));
		// Idling the main looper 3 s shows the second background, and another 3 s brings back the
		// first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(R.drawable.wel_bg2, background(R.id.base));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(R.drawable.wel_bg1, background(R.id.base));
	}

	@Test
	public void pressShowsPressedArtAndMoveOutsideCancels() {
		touch(R.id.txt_demo, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(R.drawable.wel_button_pressed3, background(R.id.cmd_demo));
		// The point 142,40 counts as outside the button while 141,79 counts as inside, the same
		// edges as the 142x80 polygon rule. So the first up restores the art and starts nothing,
		// and the second still starts the picker.
		touch(R.id.txt_demo, MotionEvent.ACTION_MOVE, 142, 40);
		touch(R.id.txt_demo, MotionEvent.ACTION_UP, 142, 40);
		assertEquals(R.drawable.wel_button3, background(R.id.cmd_demo));
		assertNull(Screens.next(a));

		touch(R.id.txt_pick, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(R.drawable.wel_button_pressed, background(R.id.cmd_pick));
		touch(R.id.txt_pick, MotionEvent.ACTION_MOVE, 141, 79);
		touch(R.id.txt_pick, MotionEvent.ACTION_UP, 141, 79);
		assertEquals(R.drawable.wel_button, background(R.id.cmd_pick));
		assertEquals(Intent.ACTION_GET_CONTENT, Screens.next(a).getAction());
	}

	@Test
	public void snapshotOpensPhotoTurned90AtQuarterSize() throws Exception {
		Intent camera = press(R.id.txt_snap);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is told to write to a fixed file through EXTRA_OUTPUT; the test fills that
		// file itself.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(out.getPath().endsWith("/DCIM/Camera/snap_temp.png"));

		// A cancelled capture opens nothing.
		shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(Screens.next(a));

		File file = new File(out.getPath());
		file.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(file)) {
			// A green 80x40 PNG written to that file is the capture read on RESULT_OK.
			Screens.photo(80, 40, 0xFF00FF00).compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(StarFaceImageView.class.getName(), Screens.next(a).getComponent().getClassName());
		// It arrives as 10x20: each side cut to a quarter of 80x40, giving 20x10, then turned 90
		// degrees.
		assertEquals(10, BitmapRGB.mImage.getWidth());
		assertEquals(20, BitmapRGB.mImage.getHeight());
	}

	@Test
	public void loadOpensThePickedPicture() throws Exception {
		Intent pick = press(R.id.txt_pick);
		assertEquals("image/*", pick.getType());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(StarFaceImageView.class.getName(), Screens.next(a).getComponent().getClassName());
		// Robolectric's MediaStore reads the picked Uri into a picture named after it
		Bitmap picked = shadowOf(BitmapRGB.mImage).getCreatedFromBitmap();
		assertEquals("Bitmap for " + uri, shadowOf(picked).getDescription());
		// The picked picture is kept as RGB_565.
		assertEquals(Bitmap.Config.RGB_565, BitmapRGB.mImage.getConfig());
	}

	@Test
	public void demoUploadCarriesTheDemoPhotoName() throws Exception {
		// Demo sends its intent without a photo, so the screen loads a demo picture 320 wide and
		// records its name, demo1 to demo10, in StarFaceImageView.demo.
		StarFaceImageView photo = Screens.photoScreen(press(R.id.txt_demo), null, new float[] {160, 200, 40});
		assertTrue(StarFaceImageView.demo.matches("demo([1-9]|10)"));
		assertEquals(320, BitmapRGB.mImage.getWidth());
		photo.findViewById(R.id.share_button).performClick();
		UploadView up = Robolectric.buildActivity(UploadView.class, Screens.next(photo)).setup().get();
		// Cleared so the wait below sees this upload's query rather than an earlier one.
		FaceServer.lastQuery = null;
		up.findViewById(R.id.cmd_upload).performClick();
		Screens.await(() -> FaceServer.lastQuery != null);
		// With no toggles pressed the query carries sex=M and share=N, and a demo photo adds its
		// name.
		assertEquals("ext=.jpg&sex=M&share=N&demo=" + StarFaceImageView.demo, FaceServer.lastQuery);
	}

	@Test
	public void noticeTimerPostsTheNewPackage() throws Exception {
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		Class<?> task = Class.forName(SplashScreen.class.getName() + "$CountDownAD");
		// CountDownAD is an inner TimerTask of SplashScreen. It is built by reflection with its
		// screen and run directly instead of waiting for the timer.
		java.lang.reflect.Constructor<?> make = task.getDeclaredConstructor(SplashScreen.class);
		make.setAccessible(true);

		// The line takes the id#package#text#image form the task splits.
		FaceServer.push = "7#com.example.facefun#Face Fun is out#pkg.png";
		assertEquals(400000, (int) ReflectionHelpers.getField(a, "NOTIFYTIME"));
		((TimerTask) make.newInstance(a)).run();
		// NOTIFYTIME starts at 400000 and is raised to 14400000 by one good run, so later polls
		// are spaced further apart.
		assertEquals(14400000, (int) ReflectionHelpers.getField(a, "NOTIFYTIME"));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Face Fun is out", n.tickerText.toString());
		// The notification's custom view is inflated to read its text, and its tap intent opens
		// the market details page for the package.
		View shown = n.contentView.apply(a, null);
		assertEquals("Face Fun is out", ((TextView) shown.findViewById(R.id.textView)).getText().toString());
		Intent market = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("market://details?id=com.example.facefun", market.getDataString());

		nm.cancelAll();
		// a short line, a link that is no package name, an image outside push_/
		for (String line : new String[] {"7#com.example.facefun#no image",
				"7#com.example.facefun&id=x#Face Fun is out#pkg.png", "7#com.example.facefun#Face Fun is out#../pkg.png"}) {
			// Each line runs a fresh task, and none of them posts a notification, though the good
			// line above did.
			FaceServer.push = line;
			((TimerTask) make.newInstance(a)).run();
		}
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}
