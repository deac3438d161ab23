/*
 * Robolectric tests of the search path against the local face server. A one-face photo's search
 * button opens UploadView, the upload's answer opens ResultFaceList, and a row opens
 * ResultImageView. The tests check the query sent, the row order, and how a match picture is
 * downloaded, cached or reported as an error. They also check that a shared upload is found by the
 * next search.
 */
package com.solvevia.StarFace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import stubs.FaceServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Kept in a field so a test can press this photo screen's search button again after the
	 * results are in.
	 */
	private StarFaceImageView photo;

	/** UploadView as the search button of a photo with one face opens it. */
	private UploadView upload(int color) throws Exception {
		// The photo colour decides which gallery pictures match best, since the server compares
		// mean colours.
		photo = Screens.photoScreen(null, Screens.photo(160, 120, color), new float[] {100, 100, 30});
		photo.findViewById(R.id.share_button).performClick();
		return Robolectric.buildActivity(UploadView.class, Screens.next(photo)).setup().get();
	}

	private static ResultFaceList results(UploadView up) throws Exception {
		// The upload answers on a worker thread, so this waits until it has started the next
		// activity, then builds the list from that intent.
		Screens.await(() -> shadowOf(up).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(ResultFaceList.class, Screens.next(up)).setup().get();
	}

	private static ShadowAlertDialog alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static String row(ResultFaceList list, int i) {
		return ((IconifiedText) list.getListAdapter().getItem(i)).getText();
	}

	@Test
	public void uploadSendsSexAndShareAndOpensTheAnswer() throws Exception {
		UploadView up = upload(0xFFFFDBAC);
		Set<Thread> before = Screens.threads();
		up.findViewById(R.id.female).performClick();
		up.findViewById(R.id.share).performClick();
		up.findViewById(R.id.cmd_upload).performClick();
		ResultFaceList list = results(up);
		// The female and share toggles appear as sex=F and share=S after the file extension.
		assertEquals("ext=.jpg&sex=F&share=S", FaceServer.lastQuery);
		// The answer starts with a female star entry, f1.png at 0.9xx, and later holds user
		// entries, each ending in ^.
		assertTrue(list.getIntent().getStringExtra("RESULTDATA").matches("MATCH 0\\.9\\d\\d -sF/f1\\.png\\^.*-uU/.*\\^"));
		Screens.awaitEnded(before); // the upload thread ends with its answer

		up = upload(0xFFFFDBAC);
		before = Screens.threads();
		// Bytes that are no image make the server answer 400, which the upload shows in a failure
		// alert.
		UploadView.imByte = "no photo".getBytes();
		// The centre key starts the upload just as the upload button does.
		up.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		Screens.await(() -> "Upload Failure:".equals(alert().getTitle().toString()));
		assertTrue(alert().getMessage().toString().contains("HTTP response code: 400"));
		AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
		failure.dismiss(); // the upload thread runs its alert, then ends
		Screens.await(() -> !failure.isShowing());
		// The upload thread must not outlive the dismissed alert.
		Screens.awaitEnded(before);
	}

	@Test
	public void resultListShowsBothTop3InServerOrder() throws Exception {
		UploadView up = upload(0xFF1565C0);
		up.findViewById(R.id.cmd_upload).performClick();
		ResultFaceList list = results(up);
		// There are eight rows: two headers with three entries under each.
		assertEquals(8, list.getListAdapter().getCount());
		assertEquals(Constants.TOP3STAR, row(list, 0));
		// Star rows keep the server's best-first order, so for this blue photo m3 comes first and
		// m1 last.
		assertTrue(row(list, 1).matches("0\\.9\\d\\d m3\\.png"));
		assertTrue(row(list, 2).endsWith(" m2.png"));
		assertTrue(row(list, 3).endsWith(" m1.png"));
		assertEquals(Constants.TOP3USER, row(list, 4));
		for (int i = 5; i < 8; i++) assertEquals("U/", ((IconifiedText) list.getListAdapter().getItem(i)).mDB);
		ListView rows = list.getListView();
		// Header rows 0 and 4 open nothing.
		shadowOf(rows).performItemClick(0);
		shadowOf(rows).performItemClick(4);
		assertNull(Screens.next(list));
	}

	@Test
	public void matchOpensItsPictureBesideThePhotoAndCachesIt() throws Exception {
		UploadView up = upload(0xFF8D5524);
		up.findViewById(R.id.cmd_upload).performClick();
		ResultFaceList list = results(up);
		// Row 1 is the best star match, m2.png for this colour. Its score, its name and the
		// picture's 40x40 size end up in the title.
		shadowOf(list.getListView()).performItemClick(1);
		Intent show = Screens.next(list);
		Set<Thread> before = Screens.threads();
		ResultImageView view = Robolectric.buildActivity(ResultImageView.class, show).setup().get();
		Screens.await(() -> view.getTitle().toString().endsWith("40X40"));
		assertTrue(view.getTitle().toString().matches("0\\.9\\d\\d - m2\\.png 40X40"));
		Screens.awaitEnded(before); // the download thread ends with its picture
		ImageView match = view.findViewById(R.id.imageId);
		// The downloaded picture is stored in imgTop3List at the row's index and shown as that
		// same Bitmap. Beside it, the user's photo is BitmapRGB.mImage itself.
		assertSame(ResultFaceList.imgTop3List[1], ((BitmapDrawable) match.getDrawable()).getBitmap());
		assertSame(BitmapRGB.mImage, ((BitmapDrawable) ((ImageView) view.findViewById(R.id.yourId)).getDrawable()).getBitmap());
		match.performClick();
		assertEquals("Click BACK or CENTER key go back!", ShadowToast.getTextOfLatestToast());
		// BACK ends the view with result 1.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(view).getResultCode());
		assertTrue(view.isFinishing());

		shadowOf(list.getListView()).performItemClick(1);
		// Clicking the same row again hands the cached picture to ResultImageView through its
		// static bm before the view is built.
		assertSame(ResultFaceList.imgTop3List[1], ResultImageView.bm);
		ResultImageView cached = Robolectric.buildActivity(ResultImageView.class, Screens.next(list)).setup().get();
		assertTrue(cached.getTitle().toString().endsWith(" - m2.png 40X40"));

		ResultFaceList.Options = null; // as a new photo clears the last answer
		ResultFaceList.imgTop3List = null;
		// This answer names a picture the gallery lacks, so the download gets 404 and the view
		// raises an Error alert giving the code and the picture's address.
		Intent answer = new Intent().putExtra("RESULTDATA", "MATCH 0.500 -sM/gone.png^");
		list = Robolectric.buildActivity(ResultFaceList.class, answer).setup().get();
		shadowOf(list.getListView()).performItemClick(1);
		show = Screens.next(list);
		Robolectric.buildActivity(ResultImageView.class, show).setup();
		Screens.await(() -> "Error:".equals(alert().getTitle().toString()));
		assertTrue(alert().getMessage().toString().contains("404 http://www.facehost.example/FRT/M/gone.png"));
	}

	@Test
	public void sharedPhotoIsFoundByTheNextSearchAndSearchReturnsToTheList() throws Exception {
		UploadView up = upload(0xFF6A1B9A);
		// With share=S the server adds this photo to the user gallery. The same photo searched
		// again then matches it at 1.000 in the first user row.
		up.findViewById(R.id.share).performClick();
		up.findViewById(R.id.cmd_upload).performClick();
		results(up);

		up = upload(0xFF6A1B9A);
		up.findViewById(R.id.cmd_upload).performClick();
		ResultFaceList list = results(up);
		assertTrue(row(list, 5).matches("1\\.000 up\\d+\\.jpg"));
		shadowOf(list.getListView()).performItemClick(5);
		// A user row points ResultImageView.url into the user folder.
		assertTrue(ResultImageView.url.startsWith("http://www.facehost.example/FRT/U/up"));

		photo.findViewById(R.id.share_button).performClick();
		// Once an answer exists, the photo screen's search button goes straight back to the result
		// list.
		assertEquals(ResultFaceList.class.getName(), Screens.next(photo).getComponent().getClassName());
	}
}
