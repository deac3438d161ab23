/*
 * Stand-in for the device's face detector: a Robolectric shadow of android.media.FaceDetector,
 * whose native part is absent under Robolectric. findFaces hands back the faces set beforehand
 * with setFaces (mid point x, y and eye distance each); with none set it finds none.
 */
package stubs;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {
	private static float[][] faces = new float[0][];

	/** Each face as {midX, midY, eyesDistance}. */
	public static void setFaces(float[]... set) {
		faces = set;
	}

	@Implementation
	protected int findFaces(Bitmap bitmap, FaceDetector.Face[] found) {
		int n = Math.min(faces.length, found.length);
		for (int i = 0; i < n; i++) {
			FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class);
			ReflectionHelpers.setField(face, "mConfidence", 0.9f);
			ReflectionHelpers.setField(face, "mMidPointX", faces[i][0]);
			ReflectionHelpers.setField(face, "mMidPointY", faces[i][1]);
			ReflectionHelpers.setField(face, "mEyesDist", faces[i][2]);
			found[i] = face;
		}
		return n;
	}

	@Resetter
	public static void reset() {
		faces = new float[0][];
	}
}
