/*
 * Robolectric tests of small rules. They cover how ResultFaceList turns a server answer into rows
 * and how FaceDetect shifts or cuts boxes at the photo edges. Others check which edge points
 * Polygon counts as inside, where its centroid falls, and how the ad banner is sized and turned,
 * or left out when missing.
 */
package com.solvevia.StarFace;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.FaceServer;
import stubs.ShadowFaceDetector;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void answerIsReadInOrderWithoutItsLetterAndLastPiece() throws Exception {
		FaceServer.start();
		ResultFaceList.Options = null; // as a new photo clears the last answer
		ResultFaceList.imgTop3List = null;
		// Traced: the first word is dropped, and each ^-ended entry becomes score plus file name,
		// with its folder kept with the slash in mDB. A -s or -u letter places an entry under the
		// star or user header, giving 2 headers plus 4 entries, 6 rows, and the text after the
		// last ^ is ignored.
		String answer = "OK 0.91 -sStar/a.jpg^0.85 -sStar/b.jpg^0.70 -sStar/c.jpg^0.60 -uUser/d.jpg^rest";
		Robolectric.buildActivity(ResultFaceList.class, new Intent().putExtra("RESULTDATA", answer)).setup();
		List<IconifiedText> rows = ResultFaceList.Options;
		assertEquals(6, rows.size());
		assertEquals(Constants.TOP3STAR, rows.get(0).getText());
		assertEquals("0.91 a.jpg", rows.get(1).getText());
		assertEquals("Star/", rows.get(1).mDB);
		assertEquals("0.70 c.jpg", rows.get(3).getText());
		assertEquals(Constants.TOP3USER, rows.get(4).getText());
		assertEquals("0.60 d.jpg", rows.get(5).getText());
		assertEquals("User/", rows.get(5).mDB);

		// While Options is still set, a second answer is not parsed: the same list object stays,
		// so rows are built once per photo.
		Robolectric.buildActivity(ResultFaceList.class, new Intent().putExtra("RESULTDATA", "OK 0.1 -sX/z.jpg^")).setup();
		assertSame(rows, ResultFaceList.Options);
	}

	@Test
	public void faceBoxShiftsAtTopLeftAndIsCutAtBottomRight() {
		// With half-width 30 and half-height 40, the face at 10,10 would start at -20,-30; the box
		// keeps its 60x80 size and moves to 0,0. The face at 90,90 would end at 120,130 and is cut
		// to the 100x100 photo instead.
		ShadowFaceDetector.setFaces(new float[] {10, 10, 30}, new float[] {90, 90, 30});
		Rect[] boxes = FaceDetect.detectFace(Screens.photo(100, 100, 0xFF808080));
		assertEquals(new Rect(0, 0, 60, 80), boxes[0]);
		assertEquals(new Rect(60, 50, 100, 100), boxes[1]);
	}

	@Test
	public void buttonHoldsItsTopAndLeftEdgesOnly() {
		// For this 142x80 rectangle, points on the top and left edges are inside, while those on
		// the right edge x=142 or the bottom edge y=80 are not.
		Polygon button = new Polygon(new Point[] {new Point(0, 0), new Point(142, 0), new Point(142, 80), new Point(0, 80)});
		assertTrue(button.contains(new Point(0, 0)));
		assertTrue(button.contains(new Point(141, 79)));
		assertFalse(button.contains(new Point(142, 40)));
		assertFalse(button.contains(new Point(70, 80)));
		assertFalse(button.contains(new Point(-1, 40)));
		assertFalse(button.contains(new Point(70, -1)));
	}

	@Test
	public void centroidIsTheSameInEitherWindingOrder() {
		Point[] corners = {new Point(0, 0), new Point(142, 0), new Point(142, 80), new Point(0, 80)};
		assertEquals(new Point(71, 40), new Polygon(corners).centroid());
		// Reversing the corners flips the winding, yet the centroid stays at 71,40, the middle of
		// 142x80.
		Collections.reverse(Arrays.asList(corners));
		assertEquals(new Point(71, 40), new Polygon(corners).centroid());
	}

	@Test
	public void adIsStretchedToItsSizeThenTurnedAndAMissingOneGivesNone() throws Exception {
		FaceServer.start();
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// Asked for 320x48, the shown banner is 48 wide and 320 high: stretched to the given size,
		// then turned a quarter.
		BuzzcityAD ad = new BuzzcityAD(320, 48, view, true);
		ad.fillADImage();
		Screens.await(() -> view.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(48, shown.getWidth());
		assertEquals(320, shown.getHeight());

		// An address the server answers with 404 yields null rather than an exception.
		assertNull(ad.getBitmapFromURL("http://ads.buzzcity.net/none.php"));
	}
}
