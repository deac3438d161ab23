/*
 * Robolectric tests of the photo screen, StarFaceImageView. Each test opens it through Screens on
 * a grey 160x120 photo with the given faces and waits for detection to finish. The tests then
 * check the drawn boxes and status text, the search, about and more-apps buttons, and the timed ad
 * banner. The last test checks that the back button frees the photo and that the detection thread
 * stops.
 */
package com.solvevia.StarFace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreenTest {
	/**
	 * Each float array sets one face for the detector; calling with none sets no face.
	 */
	private static StarFaceImageView open(float[]... faces) throws Exception {
		return Screens.photoScreen(null, Screens.photo(160, 120, 0xFF808080), faces);
	}

	/**
	 * Draws the image view onto a bare Canvas so its shadow records every text and rect drawn, in
	 * order, for the assertions.
	 */
	private static ShadowCanvas drawn(StarFaceImageView a) {
		Canvas c = new Canvas();
		a.findViewById(R.id.imgView).draw(c);
		return shadowOf(c);
	}

	@Test
	public void detectionDrawsBlueBoxesAndStatus() throws Exception {
		StarFaceImageView a = open(new float[] {100, 100, 30});
		// The title reads 320X240 for a 160x120 photo, so the size the screen reports is twice the
		// one given.
		assertEquals("StarFace Photo: 320X240", a.getTitle().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Detect spent \\d+ msec"));
		ShadowCanvas c = drawn(a);
		assertEquals("Good, one face detected!", c.getDrawnTextEvent(0).text);
		assertEquals(1, c.getRectPaintHistoryCount());
		// The colour is opaque blue. A face at 100,100 with 30 gives a box from 70 to 130 across
		// and 60 to 140 down, a half-width of 30 but a half-height of 40.
		assertEquals(0xFF0000FF, c.getDrawnRect(0).paint.getColor());
		assertEquals(70f, c.getDrawnRect(0).left, 0);
		assertEquals(60f, c.getDrawnRect(0).top, 0);
		assertEquals(130f, c.getDrawnRect(0).right, 0);
		assertEquals(140f, c.getDrawnRect(0).bottom, 0);

		// Two faces give the multiple-face message and one box each; no face gives only the
		// no-face text and no box.
		c = drawn(open(new float[] {80, 100, 20}, new float[] {240, 100, 20}));
		assertEquals("Multiple faces detected! Use central face for search.", c.getDrawnTextEvent(0).text);
		assertEquals(2, c.getRectPaintHistoryCount());

		c = drawn(open());
		assertEquals("No face detected!", c.getDrawnTextEvent(0).text);
		assertEquals(0, c.getRectPaintHistoryCount());
	}

	@Test
	public void searchWithoutFaceOnlyToasts() throws Exception {
		StarFaceImageView a = open();
		a.findViewById(R.id.share_button).performClick();
		assertEquals("No Face Find, Please ReLoad Your Face Photo!", ShadowToast.getTextOfLatestToast());
		// With no face the search button only toasts, so no activity starts and next is null.
		assertNull(Screens.next(a));
	}

	@Test
	public void searchWithFaceOpensUploadWithJpeg() throws Exception {
		StarFaceImageView a = open(new float[] {100, 100, 30});
		a.findViewById(R.id.share_button).performClick();
		assertEquals(UploadView.class.getName(), Screens.next(a).getComponent().getClassName());
		// The bytes handed to UploadView begin 0xFF 0xD8, the JPEG start-of-image marker, so the
		// photo is sent JPEG-encoded.
		assertEquals((byte) 0xFF, UploadView.imByte[0]);
		assertEquals((byte) 0xD8, UploadView.imByte[1]);
	}

	@Test
	public void aboutReturnsResult1() throws Exception {
		StarFaceImageView a = open();
		a.findViewById(R.id.next_button).performClick();
		Intent i = Screens.next(a);
		assertEquals(About.class.getName(), i.getComponent().getClassName());
		About about = Robolectric.buildActivity(About.class, i).setup().get();
		about.findViewById(R.id.cmd_send).performClick();
		assertTrue(about.isFinishing());
		// Both the send button and the centre key finish About with result code 1.
		assertEquals(1, shadowOf(about).getResultCode());

		// A fresh About is built for the key path, since the first one is already finishing.
		about = Robolectric.buildActivity(About.class, i).setup().get();
		about.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(about.isFinishing());
		assertEquals(1, shadowOf(about).getResultCode());
	}

	@Test
	public void moreAppsPanelOpensLinksAndHides() throws Exception {
		StarFaceImageView a = open();
		View panel = a.findViewById(R.id.topdown_layout);
		// The panel starts hidden. The top button shows it and hides the top-up bar, each of the
		// five link rows opens the same site with ACTION_VIEW, and the handle swaps the two back.
		assertEquals(View.INVISIBLE, panel.getVisibility());
		a.findViewById(R.id.top).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.topup_layout).getVisibility());
		int[] links = {R.id.h1_text, R.id.h2_text, R.id.h3_text, R.id.h4_text, R.id.h5_text};
		for (int id : links) {
			a.findViewById(id).performClick();
			Intent site = Screens.next(a);
			assertEquals(Intent.ACTION_VIEW, site.getAction());
			assertEquals("http://www.mobile-apps.example", site.getDataString());
		}
		a.findViewById(R.id.topdown_handle).performClick();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.topup_layout).getVisibility());
	}

	@Test
	public void adsShowTheServerBannerAndOpenTheClickLink() throws Exception {
		StarFaceImageView a = open(new float[] {100, 100, 30});
		ImageView banner = a.findViewById(R.id.ImageView);
		// The banner loads on a worker thread, so await pumps the main looper until a drawable
		// appears.
		Screens.await(() -> banner.getDrawable() != null);
		assertEquals(300, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
		// Advancing the main looper's clock shows the banner still visible after 1 s and hidden 4
		// s later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, banner.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.INVISIBLE, banner.getVisibility());
		// The hidden banner still takes a click and opens the ad's click address.
		banner.performClick();
		assertEquals("http://click.buzzcity.net/click.php?partnerid=0&browser=app_android", Screens.next(a).getDataString());

		// Fixing the screen's Random at 19 turns a search press into opening the ad instead of the
		// upload.
		Screens.clicksGo(a, 19);
		a.findViewById(R.id.share_button).performClick();
		assertEquals(Intent.ACTION_VIEW, Screens.next(a).getAction());

		// About shows its own banner, 40 pixels high, and a click on it opens the ad's download
		// address.
		About about = Robolectric.buildActivity(About.class).setup().get();
		ImageView ad = about.findViewById(R.id.ImageView);
		Screens.await(() -> ad.getDrawable() != null);
		assertEquals(40, ((BitmapDrawable) ad.getDrawable()).getBitmap().getHeight());
		ad.performClick();
		assertEquals(BuzzcityAD.downloadUrl, Screens.next(about).getDataString());
	}

	@Test
	public void backButtonReleasesThePhotoAndReturns() throws Exception {
		// The thread snapshot is taken before the screen opens, so awaitEnded can tell that the
		// detection thread has gone after destroy.
		Set<Thread> before = Screens.threads();
		ActivityController<StarFaceImageView> screen = Screens.photoController(null, Screens.photo(160, 120, 0xFF808080));
		StarFaceImageView a = screen.get();
		Bitmap photo = BitmapRGB.mImage;
		// The previous button finishes the screen, clears BitmapRGB.mImage and recycles the photo
		// it held.
		a.findViewById(R.id.prev_button).performClick();
		assertTrue(a.isFinishing());
		assertNull(BitmapRGB.mImage);
		assertTrue(photo.isRecycled());
		screen.destroy();
		Screens.awaitEnded(before); // the detection thread's loop ends with the screen
	}
}
