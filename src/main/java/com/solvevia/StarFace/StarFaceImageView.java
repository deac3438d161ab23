/*
 * Runs face detection on one photo and shows the result, on a full-screen page with a rotating ad
 * banner and a slide-down link panel. Initialize scales the shared BitmapRGB.mImage to the screen
 * width, or picks a random bundled demo picture when none is loaded. onCreate then starts run() on
 * a worker thread, which detects faces and tells the main thread to redraw. The banner cycle runs
 * between translateIn, onAnimationEnd and translateOut through the handler. Search hands the JPEG
 * bytes to UploadView, or reopens cached ResultFaceList results, and shares state with them
 * through static fields.
 */
package com.solvevia.StarFace;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class StarFaceImageView extends Activity implements Runnable, Animation.AnimationListener {
	private final String TAG = "StarFace";
	/**
	 * Set by the detection thread in run(); the search button refuses to upload while it is 0,
	 * which is also its value before detection finishes.
	 */
	private int numFaces = 0;
	private boolean debug = false;
	private Random rand = new Random();
	/**
	 * The back key ends the process only while this is true. The key switch does not check the
	 * event's action, so the down and the up event of one press each pass through it.
	 */
	private boolean isGoBack = true;
	private RelativeLayout topup_layout = null;
	private Button mTop = null;
	private RelativeLayout topdown_layout = null;
	private TextView text_h1 = null;
	private TextView text_h2 = null;
	private TextView text_h3 = null;
	private TextView text_h4 = null;
	private TextView text_h5 = null;
	
	private Button mBottom = null;
    private RelativeLayout main_layout = null;
	private SampleView imgView = null;
	private ImageButton back = null;
	private ImageButton search = null;
	private ImageButton help = null;
	private ImageButton dumm = null;
	private ImageButton dumn = null;
	private ProgressDialog pd;
	private int screenWW;
	private int screenHH;
	private int mWidth;
	private int mHeight;
	private Handler handler = new Handler();
	/**
	 * Written by the detection thread and read on the main thread in onDestroy, hence volatile.
	 */
	private volatile Looper detectLooper;

	private ImageView imgViewAD;
	
	private int partnerid = 0;	// BuzzCity partner id
	private int imageSize = 4;			
	private String browser ="app_android";
	
	/**
	 * Both URLs are built once, when the field is initialised, so later changes to partnerid,
	 * imageSize or browser do not reach them.
	 */
	private String imageUrl = "http://ads.buzzcity.net/show.php?partnerid="+partnerid+"&imgsize="+imageSize+"&browser="+browser;
	private String downloadUrl = "http://click.buzzcity.net/click.php?partnerid="+partnerid+"&browser="+browser;
	private Animation translateInAnimation;
	private Animation translateOutAnimation;		
	
	protected static final int ABOUT_CODE = 1339;
	protected static final int UPLOAD_REQUEST_CODE = 1337;
	/**
	 * Sent by the detection thread and by onActivityResult to ask for a redraw of imgView.
	 */
	private static final int UPDATE_BOX = 0x00000101;

    /**
     * Name of the demo drawable chosen in Initialize, or empty when the user's own photo is used;
     * UploadView appends it to the upload query.
     */
    public static String demo ="";
    
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there, where
	 * imgView may be redrawn.
	 */
	Handler myViewUpdateHandler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_BOX:
				imgView.invalidate();
				

				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Window features must be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTheme(android.R.style.Theme_Light);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		int ori = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay().getOrientation();
		screenWW = display.getWidth();
		screenHH = display.getHeight();

		if (debug)
			Log.e(getString(R.string.app_name), ori + " screenWW="
					+ display.getWidth() + " screenHH=" + display.getHeight());

		setContentView(R.layout.main);
		Initialize();
		// Initialize must run first, because it is what fills or rescales BitmapRGB.mImage.
		imgView.setBM(BitmapRGB.mImage, Constants.DETECTING);
		imgView.invalidate();
		setTitle(getString(R.string.app_name_image) + ": "
				+ BitmapRGB.mImage.getWidth() + "X"
				+ BitmapRGB.mImage.getHeight());
		
		pd = ProgressDialog.show(this, Constants.DETECTING, Constants.PATIENT, true, false);
		// Clearing the cached results makes doUploadAndSearch upload this photo afresh instead of
		// reopening the results of an earlier one.
		ResultFaceList.Options = null;
		ResultFaceList.imgTop3List = null;
		// Detection runs in this activity's run(), which also dismisses pd.
		new Thread(this).start();
	}

    void Initialize() {
	try {
			
			// Top panel
			topup_layout = (RelativeLayout)findViewById(R.id.topup_layout);
			mTop = (Button) findViewById(R.id.top);
			mTop.setOnClickListener(mButtonListener);
			topdown_layout = (RelativeLayout)findViewById(R.id.topdown_layout);
			text_h1 = (TextView)findViewById(R.id.h1_text);
			text_h2 = (TextView)findViewById(R.id.h2_text);
			text_h3 = (TextView)findViewById(R.id.h3_text);
			text_h4 = (TextView)findViewById(R.id.h4_text);
			text_h5 = (TextView)findViewById(R.id.h5_text);
		
			text_h1.setOnClickListener(mClickListener);
			text_h2.setOnClickListener(mClickListener);
			text_h3.setOnClickListener(mClickListener);
			text_h4.setOnClickListener(mClickListener);
			text_h5.setOnClickListener(mClickListener);
			
			mBottom = (Button) findViewById(R.id.topdown_handle);
			mBottom.setOnClickListener(mButtonListener);
			
            translateInAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_in);
            translateInAnimation.setAnimationListener(this);
            translateOutAnimation = AnimationUtils.loadAnimation(this,R.anim.translate_out);
            translateOutAnimation.setAnimationListener(this);        
            // Starts the first banner fetch; onAnimationEnd keeps the cycle going from then on.
            handler.post(translateIn);
            
            imgViewAD = (ImageView) findViewById(R.id.ImageView);
            
            main_layout = (RelativeLayout) findViewById(R.id.main_layout);
			imgView = (SampleView) findViewById(R.id.imgView);
			back = (ImageButton) findViewById(R.id.prev_button);
			search = (ImageButton) findViewById(R.id.share_button);
			help = (ImageButton) findViewById(R.id.next_button);
			dumm = (ImageButton) findViewById(R.id.dumm_button);
			dumn = (ImageButton) findViewById(R.id.dumn_button);
			back.setOnClickListener(bClickListener);
			search.setOnClickListener(bClickListener);
			help.setOnClickListener(bClickListener);
			dumm.setEnabled(false);
			dumn.setEnabled(false);
			
			int[] id = {R.drawable.demo1,R.drawable.demo2,R.drawable.demo3,R.drawable.demo4,R.drawable.demo5,R.drawable.demo6,R.drawable.demo7,R.drawable.demo8,R.drawable.demo9,R.drawable.demo10};
			
			if(BitmapRGB.mImage==null)
			{
				Random random = new Random();
				int ii = random.nextInt(id.length);
				demo = "demo"+(ii+1);
				// no photo loaded: use a random demo photo from drawables
 				BitmapFactory.Options BitmapFactoryOptionsbfo = new BitmapFactory.Options();
				// RGB_565 takes 2 bytes per pixel, half of ARGB_8888.
				BitmapFactoryOptionsbfo.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap temp = BitmapFactory.decodeResource(getResources(), id[ii], BitmapFactoryOptionsbfo);
				
				// The width is set to the screen width and the height keeps the aspect ratio. On a
				// 480-wide screen an 800x600 picture becomes 480 x (480*600/800) = 480x360.
				// Multiplying before dividing keeps the integer result exact.
				int finalImgWidth = screenWW;
				int finalImgHeight = finalImgWidth * temp.getHeight() / temp
						.getWidth();
	
				BitmapRGB.mImage = Bitmap.createScaledBitmap(temp, finalImgWidth,
						finalImgHeight, true);
			}else
			{
				demo = "";
				int finalImgWidth = screenWW;
				int finalImgHeight = finalImgWidth * BitmapRGB.mImage.getHeight() / BitmapRGB.mImage
						.getWidth();
	
				BitmapRGB.mImage = Bitmap.createScaledBitmap(BitmapRGB.mImage, finalImgWidth,
						finalImgHeight, true);
			}
			mWidth = BitmapRGB.mImage.getWidth();
			mHeight = BitmapRGB.mImage.getHeight();
			if (debug)
				Log.e(TAG, mWidth + "X" + mHeight + " " + mWidth
						* mHeight * 3 * 4 / 1024 / 1024 + "MB");

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			SFUtil.showAlert(
					this,
					"Initialize Fail:",
					0,
					e.toString(),
					Constants.COMMAND_OK,
					false);
		} catch (OutOfMemoryError e) {
			SFUtil.showAlert(
					this,
					"Error: ",
					0,
					e.toString(),
					Constants.COMMAND_OK,
					false);
		}

		
	}
    
   View.OnClickListener mButtonListener = new View.OnClickListener() {
        public void onClick(final View v) {
            // mTop collapses the top bar and shows the panel; mBottom does the reverse.
            if (v == mTop) {
                topup_layout.setVisibility(View.INVISIBLE);
                topdown_layout.setVisibility(View.VISIBLE);
            } else if (v == mBottom) {
            	topup_layout.setVisibility(View.VISIBLE);
            	topdown_layout.setVisibility(View.INVISIBLE);
            } 
        }
    };

    View.OnClickListener mClickListener = new View.OnClickListener()
	{
		public void onClick(final View v)
		{
			// All five text lines open this same page in the browser.
			Uri uri = Uri.parse("http://www.mobile-apps.example");
			if(v == text_h1)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			else if(v == text_h2)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			else if(v == text_h3)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			else if(v == text_h4)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			else if(v == text_h5)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	};

	

    /**
     * Runs on the banner worker thread. A body that does not decode falls back to the bundled i_ad
     * drawable, an IOException gives null, and finally disconnects on every path.
     */
    public Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();      
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            
            if(myBitmap==null)
            {
            	myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.i_ad);
            }
            
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
	private Runnable translateOut = new Runnable() {
		public void run() {
			imgViewAD.startAnimation(translateOutAnimation); 
		}
	};
		
	// fetch an ad banner on a new thread, as the main thread may not use the network, and slide it in
	private Runnable translateIn = new Runnable() {
		public void run() {
			new Thread(new Runnable() {
				public void run() {
					final Bitmap resultImage =  getBitmapFromURL(imageUrl);
					handler.post(new Runnable() {
						public void run() {
							// Kept hidden until the slide-in ends. On null no animation starts, so
							// onAnimationEnd never fires and no further fetch is scheduled.
							imgViewAD.setVisibility(View.INVISIBLE);
							if(resultImage!=null)
							{
							imgViewAD.setImageBitmap(resultImage);
							imgViewAD.startAnimation(translateInAnimation);
							}
						}
					});
				}
			}).start();
		}
	};
	public void clickBanner(View v) {
		
		//Open a browser with the ad link
		Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(downloadUrl));
		startActivity(myIntent);
	}
	/**
	 * After the slide-in ends the banner shows for 3000 ms and then slides out. After the
	 * slide-out ends it hides, and 3000 ms later a new image is fetched.
	 */
	public void onAnimationEnd(Animation anim) {
        if (anim.equals(translateInAnimation)) {
            imgViewAD.setVisibility(View.VISIBLE);
           handler.postDelayed(translateOut,3000);
           
           
        } else if (anim.equals(translateOutAnimation)) {
        	handler.postDelayed(translateIn,3000);
        	imgViewAD.setVisibility(View.INVISIBLE);
        }
	}

	public void onAnimationRepeat(Animation arg0) {
		
	}

	public void onAnimationStart(Animation arg0) {
		
	}
	
    @Override 
    public boolean dispatchKeyEvent(KeyEvent event)
    { 
      int keycode = event.getKeyCode();
      switch(keycode)
      {
        case KeyEvent.KEYCODE_BACK:
        	if(isGoBack)
        	{
              releaseMemory();
              finish();
              // Ends the whole process after finish, which also drops every static field shared
              // with the other screens.
              System.exit(0);
        	}else
        		isGoBack = true;
            break; 
        default:
          break;
      }  
      return super.dispatchKeyEvent(event);
   } 
    View.OnClickListener bClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// nextInt(39) gives 0..38, so on one click in 39 any of the three buttons opens the ad
			// link instead of doing its own action.
			int n = rand.nextInt(39);
			if(n==19)
			{
				// Launch Intent to open user's web browser,
				//use the ad's URL
				Intent myIntent=new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(downloadUrl));
				startActivity(myIntent);

			}else
			if (v == search) {
				if(numFaces!=0)
				{
					// Lets the next back event through to the default handling once, instead of
					// ending the process.
					isGoBack = false;
					doUploadAndSearch();
				}else
				{
					Toast.makeText(StarFaceImageView.this, "No Face Find, Please ReLoad Your Face Photo!", Toast.LENGTH_LONG).show();

				}
					
			}else
			if (v == back) {
				releaseMemory();
				finish();
			} 
			else if (v == help) {
				//Load About Page
				Intent iAbout = new Intent(StarFaceImageView.this,About.class);
				startActivityForResult(iAbout, ABOUT_CODE);
			} 	

		}
	};

    /**
     * BitmapRGB.mImage must be non-null here, since recycle is called on it before the static
     * references are cleared.
     */
    private void releaseMemory() {
    	BitmapRGB.mImage.recycle();
    	BitmapRGB.mImage = null;
    	BitmapRGB.mPixels = null;
		BitmapRGB.sourceBitmapRGB = null;
		BitmapRGB.xPixels = null;

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the banner cycle and the detection thread's loop end with this screen
		handler.removeCallbacks(translateIn);
		handler.removeCallbacks(translateOut);
		if (detectLooper != null) detectLooper.quit();
	}

	public void run() {
		// Toast needs a Looper on the calling thread. Looper.loop at the end keeps this thread
		// alive until onDestroy quits it.
		Looper.prepare();
		detectLooper = Looper.myLooper();
		long start = System.currentTimeMillis();



		Rect[] bmFaces = FaceDetect.detectFace(BitmapRGB.mImage);
        // A null result leaves numFaces at 0, so the NOFACE status is set with a null array.
        if(bmFaces!=null)
		numFaces = bmFaces.length;
		if (numFaces == 0) 
		{
			imgView.setStatus(Constants.NOFACE, bmFaces);
		}else if(numFaces == 1)
		{
			imgView.setStatus(Constants.ONEFACE, bmFaces);
		}else
		{
			imgView.setStatus(Constants.MOREFACE, bmFaces);
		}
		
		
		long end = System.currentTimeMillis();
		pd.dismiss();
		Toast
				.makeText(this, "Detect spent " + (end - start) + " msec", Toast.LENGTH_SHORT)
				.show();
		
		Message m = new Message();
		m.what = UPDATE_BOX;
		// imgView must be redrawn on the main thread, so the worker thread posts a message instead
		// of calling invalidate.
		myViewUpdateHandler.sendMessage(m);
		Looper.loop();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		switch (requestCode) {
		// Back from UploadView, whose result path reports 1337; the view is redrawn.
		case (UPLOAD_REQUEST_CODE):
			Message m = new Message();
			m.what = UPDATE_BOX;
			myViewUpdateHandler.sendMessage(m);

			break;
		}
	}

	public void doUploadAndSearch() {
		// Options is cleared in onCreate, so it is non-null only if results were produced for this
		// photo.
		if(ResultFaceList.Options!=null)
		{
			Intent iResultFaceList = new Intent(StarFaceImageView.this,ResultFaceList.class);
			startActivity(iResultFaceList);
		}else
		{
			Intent i = new Intent(this, UploadView.class);
			// The scaled image is passed to UploadView as JPEG bytes in a static field, not in the
			// Intent.
			UploadView.imByte = bitMapToByte(BitmapRGB.mImage);
			startActivityForResult(i, UPLOAD_REQUEST_CODE);
		}


	}

	/**
	 * Compresses at quality 100. On any exception it returns a one-byte array, so callers always
	 * get an array and never null.
	 */
	private byte[] bitMapToByte(Bitmap bm) {
		try {
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, s);
			byte[] result = s.toByteArray();
			s.flush();
			s.close();
			return result;
		} catch (Exception e) {
			Log.v(getString(R.string.app_name), e.toString());
		}
		return new byte[1];
	}


}
