package com.solvevia.StarFace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherShowsThreeButtonsAndSwitchesBackground() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solvevia.StarFace");
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
		SplashScreen a = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		assertEquals("Snapshot", ((TextView) a.findViewById(R.id.txt_snap)).getText().toString());
		assertEquals("Load", ((TextView) a.findViewById(R.id.txt_pick)).getText().toString());
		assertEquals("Demo", ((TextView) a.findViewById(R.id.txt_demo)).getText().toString());
		assertEquals(R.drawable.wel_bg1, shadowOf(a.findViewById(R.id.base).getBackground()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(R.drawable.wel_bg2, shadowOf(a.findViewById(R.id.base).getBackground()).getCreatedFromResId());
	}
}
