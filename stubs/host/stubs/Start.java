/*
 * Starts the app the way a launcher does, under Robolectric, the host here: the stand-in server
 * comes up, the launcher intent is resolved from the manifest, and SplashScreen opens and prints
 * the texts it shows. Run it with the README's start command.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void launcher() throws Exception {
		FaceServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(screen, launch).setup().get();
		StringBuilder shown = new StringBuilder(screen.getSimpleName() + " open:");
		texts(a.getWindow().getDecorView(), shown);
		System.out.println(shown);
	}

	private static void texts(View v, StringBuilder out) {
		if (v instanceof TextView) out.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
