/*
 * Stand-in for the smart-wall ad SDK (com.yrkfgo.assxqx4.Bun), which no registry serves.
 * It only lets SplashScreen run: it shows no ad and calls no server.
 */
package com.yrkfgo.assxqx4;

import android.content.Context;
import android.util.Log;

public class Bun {
	private final Context context;

	public Bun(Context context, Object listener, boolean test) {
		this.context = context;
	}

	public void callSmartWallAd() {
		Log.i("Bun", "smart-wall ad stand-in: no ad for " + context.getPackageName());
	}
}
