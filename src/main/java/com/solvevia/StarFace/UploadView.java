/*
 * Asks for the sex and share choices, then POSTs the JPEG bytes in imByte to a matching server on
 * a worker thread. The query carries ext, sex, share and, for a demo picture, its name. The
 * response body goes as text to ResultFaceList under "RESULTDATA". When that screen closes, this
 * one returns result code 1337 and finishes, so StarFaceImageView redraws. Two ImageViews get ad
 * images through BuzzcityAD.
 */
package com.solvevia.StarFace;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadView extends Activity {
	private RadioGroup mSex;
	private Button mUserButton;
	private TextView mUserText;
	/**
	 * Filled by StarFaceImageView before this screen opens; its length sets Content-Length, so it
	 * must be non-null when upload runs.
	 */
	public static byte[] imByte = null;
	public static String ext = ".jpg";
	protected static final int UPLOAD_VIEW_CODE = 1335; 
	protected static final int UPLOAD_REQUEST_CODE = 1337; 
	/**
	 * Mirrors the checkbox and is read by the upload thread to choose S or N.
	 */
	private boolean mShare = false;
	private CheckBox mShareCheck;
	private ProgressDialog pd;

	
	/**
	 * Any exception from starting the browser is dropped, so the click then does nothing.
	 */
	public void doAdLink() {
		try {
			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(BuzzcityAD.downloadUrl));
			startActivity(myIntent);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.upload);

		mUserText = (TextView) findViewById(R.id.insLabel);

		mUserText.setText(Constants.UPLOADDES);


		mSex = (RadioGroup) findViewById(R.id.sex);

		mUserButton = (Button) findViewById(R.id.cmd_upload);
		mUserButton.setOnClickListener(mListener);


		mShareCheck = (CheckBox) findViewById(R.id.share);
		mShareCheck.setOnCheckedChangeListener(checkShareListener);
		mShareCheck.setChecked(false);
		mShare = false;
		
		// Each banner gets its own BuzzcityAD on a different ImageView; clicks on either open the
		// same link.
		BuzzcityAD bAD = new BuzzcityAD(0,0,(ImageView) findViewById(R.id.ImageView),false);
		bAD.fillADImage();
		bAD.imgViewAD.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doAdLink();
			}
		});
		bAD = new BuzzcityAD(0,0,(ImageView) findViewById(R.id.ImageView3),false);
		bAD.fillADImage();
		bAD.imgViewAD.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doAdLink();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// The D-pad centre key starts an upload as the button does; each press starts a new
		// thread.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			upload();
		}

		return super.onKeyDown(keyCode, msg);
	}

	CompoundButton.OnCheckedChangeListener checkShareListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (buttonView == mShareCheck) {
				if (mShareCheck.isChecked()) {
					mShare = true;
				} else {
					mShare = false;
				}
			}
		}
	};

	View.OnClickListener mListener = new View.OnClickListener() {
		public void onClick(View v) {
			upload();
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		switch (requestCode) {
		case (UPLOAD_VIEW_CODE):
			// 1337 is returned as the result code, and it equals the request code the caller used.
			setResult(UPLOAD_REQUEST_CODE);
			finish();
			break;
		}
	}

	public void upload() {
		pd = ProgressDialog.show(this, Constants.UPLOADING, Constants.PATIENT, true, false);
		new Thread(new Runnable() {
			public void run() {
				// The thread needs a Looper for the loop at its end.
				Looper.prepare();
				String sURL = "http://upload.mobile-apps.example/FRT/matchStarFace.php?ext=" + UploadView.ext;
				String sex = "M";
				if (mSex.getCheckedRadioButtonId() == R.id.female)
					sex = "F";
				else
					sex = "M";

				String share = "N";
				if (mShare)
					share = "S";
				else
					share = "N";

				// For a female user who shares a demo picture, the query ends
				// ext=.jpg&sex=F&share=S&demo=demo3.
				sURL += "&sex=" + sex + "&share=" + share;
                if(StarFaceImageView.demo!="")
                	sURL += "&demo=" + StarFaceImageView.demo;
				int respInt = 0;
				HttpURLConnection con = null;
				try {
					URL aURL = new URL(sURL);
					con = (HttpURLConnection) aURL
							.openConnection();
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setRequestMethod("POST");
					con.setRequestProperty("User-Agent", "Android");
					con.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					con.setRequestProperty("Content-Length", String
							.valueOf(imByte.length));
					DataOutputStream dos = new DataOutputStream(con
							.getOutputStream());
					
					dos.write(imByte, 0, imByte.length);

					// Only 200 and 100 pass; any other code throws into the catch below, which
					// shows the code in an alert.
					if (((respInt = con.getResponseCode()) != HttpURLConnection.HTTP_OK)&(respInt != 100)) {
						throw new IOException("HTTP response code: "
								+ respInt);
					}
					String res = "";
					DataInputStream dis = new DataInputStream(con
							.getInputStream());
					int ch;
					StringBuffer sb = new StringBuffer();
					sb.append("");

					// Each byte becomes one char, so the text holds the body byte for byte.
					while ((ch = dis.read()) != -1) {
						sb.append((char) ch);
					}
					res = sb.toString();
					Intent iResultFaceList = new Intent(UploadView.this,ResultFaceList.class);

					Bundle b0 = new Bundle();
					b0.putString("RESULTDATA", res);
					iResultFaceList.putExtras(b0);

					// Started for a result with UPLOAD_VIEW_CODE, so onActivityResult can close
					// this screen once the results close.
					UploadView.this.startActivityForResult(iResultFaceList,UPLOAD_VIEW_CODE);


					dis.close();
					pd.dismiss();
					dos.close();
					con.disconnect();
					// nothing is left to show on this thread, so the loop below ends at once
					Looper.myLooper().quit();
					
				} catch (Exception e) {
					Log.e(getString(R.string.app_name), e.toString());
					pd.dismiss();
					SFUtil.showAlert(
							UploadView.this,
							"Upload Failure:",
							0,
							e.toString(),
							Constants.COMMAND_OK,
							false);
				} finally {
					if (con != null) con.disconnect();
				}
				// runs the failure alert until it closes
				Looper.loop();
			}
		}).start();
	}
}
