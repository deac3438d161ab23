/*
 * Shows one result image next to the user's own image, and cycles a banner image in and out.
 * Callers fill the static fields url, ind, imgName and similarity, and optionally bm, before this
 * activity starts. If bm is still null, onCreate shows a progress dialog and loadImage downloads
 * the image on a worker thread. The worker stores the image in the result list at ind and sends
 * UPDATE_BOX so the main-thread handler sets the views and title. The banner loop runs through
 * handler: translateIn fetches a banner and slides it in, and onAnimationEnd slides it out and
 * later fetches the next one.
 */
package com.solvevia.StarFace;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResultImageView extends Activity implements
		Animation.AnimationListener {
	/**
	 * Shared with the calling screen: a non-null bm is shown at once, while a null bm makes
	 * onCreate download it from url.
	 */
	public static Bitmap bm = null;
	public static String url = null;
	public static String imgName = null;
	public static String similarity = null;
	protected final int SUCCESS_RETURN_CODE = 1;
	private ImageView iv = null;
	private ImageView yourImg = null;

	/**
	 * Field initializers run in textual order, so these three must stay above imageUrl and
	 * downloadUrl; declared below them, the strings would carry 0 and null.
	 */
	private int partnerid = 46566;
	private int imageSize = 4;
	private String browser = "app_android";
	/**
	 * Created with the activity on the main thread, so every runnable posted here, including each
	 * banner step, runs on that thread.
	 */
	private Handler handler = new Handler();

	private String imageUrl = "http://ads.buzzcity.net/show.php?partnerid="
			+ partnerid + "&imgsize=" + imageSize + "&browser=" + browser;
	private String downloadUrl = "http://click.buzzcity.net/click.php?partnerid="
			+ partnerid + "&browser=" + browser;
	final Activity activity = this;

	public static int ind;
	private final static int UPDATE_BOX = 0x101;
	/**
	 * Bound to the main thread, which alone may touch the views, so loadImage's worker sends
	 * UPDATE_BOX here. The title gets the size only when decoding gave a bitmap; a 320 by 240
	 * result appends " 320X240".
	 */
	Handler myViewUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_BOX:
				iv.setImageBitmap(bm);
				iv.setOnClickListener(mBitMapListener);
				iv.invalidate();

				yourImg.setImageBitmap(BitmapRGB.mImage);
				yourImg.invalidate();
				if (bm != null) {
					setTitle(similarity + " - " + imgName + " " + bm.getWidth()
							+ "X" + bm.getHeight());
				} else {
					setTitle(similarity + " - " + imgName);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Clicking the result image only shows a hint naming the keys that close this screen.
	 */
	View.OnClickListener mBitMapListener = new View.OnClickListener() {
		public void onClick(View v) {
			Toast.makeText(ResultImageView.this,
					"Click BACK or CENTER key go back!", Toast.LENGTH_SHORT)
					.show();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the banner cycle ends with this screen
		handler.removeCallbacks(translateIn);
		handler.removeCallbacks(translateOut);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		screenWW = display.getWidth();
		screenHH = display.getHeight();
		setTheme(android.R.style.Theme_Black);
		setContentView(R.layout.imageview);
		iv = (ImageView) findViewById(R.id.imageId);
		imgViewAD = (ImageView) findViewById(R.id.ImageView);
		translateInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		translateInAnimation.setAnimationListener(this);
		translateOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		translateOutAnimation.setAnimationListener(this);
		// Starts the banner cycle, which keeps itself going through onAnimationEnd until onDestroy
		// removes the pending steps.
		handler.post(translateIn);
		yourImg = (ImageView) findViewById(R.id.yourId);

		// The dialog cannot be cancelled (last argument false), and the worker in loadImage closes
		// it after a success or after the error alert is shown.
		if (ResultImageView.bm == null) {
			setTitle(similarity + " - " + imgName);
			pd = ProgressDialog.show(this, Constants.LOADING, Constants.PATIENT,
					true, false);
			loadImage();
		} else {
			if (ResultImageView.bm != null) {
				setTitle(similarity + " - " + imgName + " "
						+ ResultImageView.bm.getWidth() + "X"
						+ ResultImageView.bm.getHeight());
			} else {
				setTitle(similarity + " - " + imgName);
			}
			iv.setImageBitmap(ResultImageView.bm);
			iv.setOnClickListener(mBitMapListener);
			yourImg.setImageBitmap(BitmapRGB.mImage);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private Bitmap scaleImage(Bitmap bm) {
		int w = screenWW / 2;
		int h = w * bm.getHeight() / bm.getWidth();
		return Bitmap.createScaledBitmap(bm, w, h, true);
	}

	private ProgressDialog pd;

	/** Downloads the result image in the background and caches it. */
	public void loadImage() {
		new Thread(new Runnable() {
			public void run() {
				// Looper.prepare lets this worker thread build the error alert. The loop below runs
				// the alert until it closes, and ends at once after a success.
				Looper.prepare();
				HttpURLConnection con = null;

				try {
					URL myURL = new URL(url);
					con = (HttpURLConnection) myURL
							.openConnection();
					// Only 200 and 100 go on to reading; any other code becomes an exception, and
					// the error alert shows it together with url.
					int rc = con.getResponseCode();
					if (rc != HttpURLConnection.HTTP_OK) {
						if (rc != 100) {
							throw new Exception("HTTP response code: " + rc);
						}
					}

					DataInputStream dis = new DataInputStream(con
							.getInputStream());

					// The whole body is read into memory in 4096-byte chunks before decoding, and
					// a read returning -1 ends the stream.
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					byte[] chunk = new byte[4096];
					int n;
					while ((n = dis.read(chunk)) != -1) {
						buffer.write(chunk, 0, n);
					}

					byte[] imgData = buffer.toByteArray();

					// decodeByteArray gives null for bytes it cannot decode; that null is still
					// cached and shown, and the title then leaves out the size.
					bm = BitmapFactory.decodeByteArray(imgData, 0,
							imgData.length);
					dis.close();
					// Caches the image at slot ind, so ind must hold the right slot before this
					// screen starts.
					ResultFaceList.imgTop3List[ind] = bm;
					Message m = new Message();
					m.what = UPDATE_BOX;
					m.obj = "www.photo-vendor.example";
					myViewUpdateHandler.sendMessage(m);
					Looper.myLooper().quit();
				} catch (Exception e) {
					SFUtil.showAlert(ResultImageView.this, "Error:", 0, e
							.toString()
							+ " " + url, Constants.COMMAND_OK, false);
				} finally {
					if (con != null) con.disconnect();
				}
				// Runs after either path; on failure, Looper.loop keeps this thread alive until
				// the alert's dismiss listener quits it.
				pd.dismiss();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The caller receives result code 1 when the screen closes by these keys, and the event
		// still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			setResult(SUCCESS_RETURN_CODE);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the banner scaled by resizeBitmap. A body that does not decode falls back to the
	 * bundled i_ad drawable, while an IOException gives null; translateIn then starts no
	 * animation, so no further fetch is scheduled.
	 */
	public Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap temp = BitmapFactory.decodeStream(input);
			if (temp == null) {
				temp = BitmapFactory
						.decodeResource(getResources(), R.drawable.i_ad);
			}
			bitmap = resizeBitmap(temp);
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			if (connection != null) connection.disconnect();
		}
		return bitmap;
	}

	/**
	 * Turns the bitmap a quarter turn counterclockwise, which swaps its sides, so a 300x40 banner
	 * becomes 40x300; null passes through unchanged.
	 */
	private Bitmap rotateImage(Bitmap bm) {
		if (bm != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(-90);
			Bitmap rbm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm
					.getHeight(), matrix, true);
			bm = rbm;
		}
		return bm;

	}

	/**
	 * Drives the banner loop. The end of the slide-in shows the view and schedules the slide-out
	 * 3000 ms later; the end of the slide-out hides it and schedules a fresh fetch 3000 ms later.
	 */
	public void onAnimationEnd(Animation anim) {
		if (anim.equals(translateInAnimation)) {
			imgViewAD.setVisibility(View.VISIBLE);
			handler.postDelayed(translateOut, 3000);
		} else if (anim.equals(translateOutAnimation)) {
			handler.postDelayed(translateIn, 3000);
			imgViewAD.setVisibility(View.INVISIBLE);
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	private Runnable translateOut = new Runnable() {
		public void run() {
			imgViewAD.startAnimation(translateOutAnimation);
		}
	};

	// The fetch runs on a new thread, as the main thread may not use the network.
	private Runnable translateIn = new Runnable() {
		public void run() {
			new Thread(new Runnable() {
				public void run() {
					final Bitmap resultImage = rotateImage(getBitmapFromURL(imageUrl));
					// Posts back to the main thread to change the view; the banner is hidden first
					// and slides in only when a bitmap arrived.
					handler.post(new Runnable() {
						public void run() {
							imgViewAD.setVisibility(View.INVISIBLE);
							if (resultImage != null) {
								imgViewAD.setImageBitmap(resultImage);
								imgViewAD.startAnimation(translateInAnimation);
							}
						}
					});
				}
			}).start();
		}
	};

	private Animation translateInAnimation;
	private Animation translateOutAnimation;

	/**
	 * Opens the click-through URL with whichever app handles ACTION_VIEW for it.
	 */
	public void clickBanner(View v) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(downloadUrl));
		startActivity(myIntent);
	}

	private static final int imgWidth = 300;
	private static final int imgHeight = 40;
	private ImageView imgViewAD;
	private int screenWW;
	private int screenHH;

	/**
	 * Leaves images 40 pixels high or less, or already 300x40, as they are. Others are scaled on
	 * each axis separately to 300x40, so the aspect ratio is not kept; 600x100 uses factors 0.5
	 * and 0.4.
	 */
	private static Bitmap resizeBitmap(Bitmap img) {
		if (img.getHeight() <= imgHeight
				|| (img.getWidth() == imgWidth && img.getHeight() == imgHeight)) {
			return img;
		}
		int width = img.getWidth();
		int height = img.getHeight();
		float scaleWidth = ((float) imgWidth) / width;
		float scaleHeight = ((float) imgHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(img, 0, 0, width, height,
				matrix, true);
		return resizedBitmap;
	}
}
