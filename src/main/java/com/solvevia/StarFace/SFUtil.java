package com.solvevia.StarFace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.Vector;

public class SFUtil {
	/**
	 * Shows a dialog whose only button, labelled text2, just closes it. Shown from a worker
	 * thread, whose loop runs it, the dialog ends that loop when it closes.
	 */
	public static void showAlert(Context con, String title, int imgId,
			String text, String text2, boolean cancelable) {
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(
				con);
		alertbox.setTitle(title).setMessage(text);

		// set positive button
		alertbox.setPositiveButton(text2, null);
		final Looper looper = Looper.myLooper();
		AlertDialog dialog = alertbox.show();
		if (looper != Looper.getMainLooper()) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface d) {
					looper.quit();
				}
			});
		}
	}

	/**
	 * The separator is matched literally and empty pieces are kept. For example, split("a,,b",
	 * ",") gives {"a","","b"}, and text with no separator gives one element. The separator must be
	 * non-empty, or the loop never ends.
	 */
	public static String[] split(String original, String separator) {
		Vector<String> nodes = new Vector<String>();

		// Parse nodes into vector
		int index = original.indexOf(separator);
		int lastIndex = 0;
		while (index >= 0) {
			String nextNode = original.substring(lastIndex, index);
			nodes.addElement(nextNode);
			lastIndex = index + separator.length();
			index = original.indexOf(separator, lastIndex);
		}

		String nextNode = original.substring(lastIndex);
		nodes.addElement(nextNode);

		// Create split string array
		String[] result = new String[nodes.size()];
		if (nodes.size() > 0) {
			for (int loop = 0; loop < nodes.size(); loop++) {
				result[loop] = nodes.elementAt(loop);
			}
		}
		nodes.removeAllElements();
		return result;
	}
}
