/*
 * Runs a full-screen start screen with three touch buttons: camera, gallery and demo. Each opens
 * StarFaceImageView, and the camera and gallery paths first place the chosen bitmap in the static
 * BitmapRGB.mImage. While the screen is up, a Handler loop swaps the background every three
 * seconds. A Timer thread separately fetches one line from an HTTP server after 400 s and then
 * every four hours, checks its format, and posts a status-bar notification that opens a market
 * page. The back key ends the whole process.
 */
package com.solvevia.StarFace;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.yrkfgo.assxqx4.Bun;

import java.io.DataInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity {

	private final String TAG = "FunnyFace";
	private int screenWW;
	private int screenHH;
    /**
     * Hit area for all three buttons, built in onCreate. Touch moves are tested against it in
     * coordinates local to the touched view.
     */
    private Polygon myPolygon;
    private RelativeLayout base;
	private RelativeLayout cmd_snap;
	private RelativeLayout cmd_pick;
	private RelativeLayout cmd_demo;
	private TextView snap;
	private TextView pick;
	private TextView demo;
	
	
    private boolean isClickSnap;
    private boolean isClickPick;
    private boolean isClickDemo;
	private boolean debug;
	/**
	 * Used only by CountDownAD1, which schedules itself on this timer.
	 */
	private Timer timerAD1 = new Timer();
	private boolean drawBG2 = false;
	
	//take picture request code
	private static final int SNAP_CODE = 1335;		

	// select picture request code
	private static final int PICK_CODE = 1336;

	/**
	 * Milliseconds between background swaps, for both update() and CountDownAD1.
	 */
	private static final long SPLASHTIME = 3000;  

	/**
	 * Fixed file name, so each new snapshot overwrites the previous one.
	 */
	private static final String TMPFILE_PATH = Environment.getExternalStorageDirectory().toString()+"/DCIM/Camera/snap_temp.png";
    public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
    /**
     * Computed once at class load from the lower-cased bucket path.
     */
    private static final String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);
	private static final int NO_ANIMATION = 0;
	private static final int INCLUDE_IMAGES = 1;
	/**
	 * Static, so the last fetched record is shared by every instance of this screen.
	 */
	private static RemoteData rData = null;
	
	private Timer timerAD = new Timer();
	private Handler handler = new Handler();
	/**
	 * First delay is 400000 ms (6 min 40 s); CountDownAD.run changes it to four hours after the
	 * first fetch.
	 */
	private int NOTIFYTIME = 400000;
	// the push line comes over plain HTTP: a package name, and an image file inside push_/
	private static final String PKG_NAME = "[A-Za-z]\\w*(\\.[A-Za-z]\\w*)+";
	/**
	 * Starts with a word character or hyphen and allows no slash, so the name cannot leave the
	 * push_/ directory when appended to the URL.
	 */
	private static final String IMG_NAME = "[\\w-][\\w.-]*";
	private NotificationManager m_NotificationManager;
	private PendingIntent m_PendingIntent;
	private Intent m_Intent;
	private Notification m_Notification;

	/**
	 * Holds one parsed server line; the fields stay at their defaults until getRemoteServerData
	 * fills them.
	 */
	class RemoteData{
		
		public int id;
		public String pkgName;
		public String pkgDesc;
		public String pkgImg;
	}
	
	/**
	 * Blocking network call, made from the Timer thread by CountDownAD. Returns null on any
	 * exception, on a wrong field count, or on a name that fails its pattern. The connection is
	 * closed in every case.
	 */
	RemoteData getRemoteServerData(){
		
        RemoteData temp = new RemoteData();
		HttpURLConnection con = null;

		try{
			String httpURL = "http://push.example/push_/newPkg.php";
			URL url = new URL(httpURL);
			con = (HttpURLConnection) url.openConnection();	
			DataInputStream dis = new DataInputStream(con.getInputStream());
			StringBuffer buffer = new StringBuffer();
			int c;
			// Reads single bytes until read() returns -1 and casts each byte to a char.
			while((c = dis.read()) >= 0 ){
				buffer.append((char)c);
			}
			
			// expected format: id#pkgName#pkgDesc#pkgImg
			String[] pkgInfo = buffer.toString().split("#");

			// matches() must cover the whole field. For example "7#com.foo.bar#Try it#icon.png"
			// gives four parts and is accepted with id 7. A trailing newline after the image name
			// makes IMG_NAME fail, so the result is null.
			if (pkgInfo.length == 4 && pkgInfo[1].matches(PKG_NAME) && pkgInfo[3].matches(IMG_NAME)){
				// A non-numeric id throws NumberFormatException, which the catch below turns into
				// null.
				temp.id = Integer.parseInt(pkgInfo[0]);
				temp.pkgName = pkgInfo[1];
				temp.pkgDesc = pkgInfo[2];
				temp.pkgImg = pkgInfo[3];		
			}else
				return null;
		}catch(Exception e){
			temp = null;
		}finally{
			// Runs on success, on rejection and on exception alike, because return and catch both
			// pass through finally.
			if (con != null) con.disconnect();
		}

		return temp;
	}

	void doNotify(String pkgName, String pkgDesc, String pkgImg){
		
	
        // An empty package name or description posts nothing.
        if ( !"".equals(pkgName) && !"".equals(pkgDesc))
        {
			m_NotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		    // Default target is the market page for the package.
		    Uri mUri = Uri.parse("market://details?id="+pkgName);
		    Bitmap bm = null;
		    
		    BuzzcityAD bAD = new BuzzcityAD();
		    // Package names containing this substring use the ad helper's fixed download and image
		    // URLs instead of the pushed image.
		    if( pkgName.contains("buzzcity")){
		    	mUri = Uri.parse(BuzzcityAD.downloadUrl);
		    	bm = bAD.getBitmapFromURL(BuzzcityAD.imageUrl);
		    }else{
		    	bm = bAD.getBitmapFromURL(pkgImg);
		    }
		    if (bm != null)
		    	Log.e("PushDebug", ""+bm.getWidth()+" x "+bm.getHeight());
          	m_Intent = new Intent(android.content.Intent.ACTION_VIEW, mUri);
            // NEW_TASK lets the view intent start from the notification, outside this activity's
            // task.
            m_Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
            // Request code and flags are 0, so the PendingIntent is identified by the intent
            // itself.
            m_PendingIntent =  PendingIntent.getActivity(this, 0, m_Intent, 0);	    
            m_Notification = new Notification();
            
            // make remote view for the notification
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.aa);
            // If the image could not be loaded, the bundled notify icon is shown instead.
            if (bm != null)
            	remoteViews.setImageViewBitmap(R.id.imageView, bm);
            else
            	remoteViews.setImageViewResource(R.id.imageView, R.drawable.notify_icon);
            	
            remoteViews.setTextViewText(R.id.textView, pkgDesc);
            m_Notification.contentView = remoteViews;

            
            m_Notification.icon = R.drawable.notify_icon;
            // The LED blinks 300 ms on and 1000 ms off, enabled by FLAG_SHOW_LIGHTS below.
            m_Notification.ledOnMS = 300;
            m_Notification.ledOffMS = 1000;
            m_Notification.flags |= Notification.FLAG_SHOW_LIGHTS;
  
            m_Notification.tickerText = pkgDesc;
            m_Notification.defaults = Notification.DEFAULT_SOUND;
            m_Notification.contentIntent = m_PendingIntent;
            // Notification id 0 is reused, so each new push replaces the previous one.
            m_NotificationManager.notify(0, m_Notification);    
        }
	}
	/**
	 * Layout flags must be requested before setContentView. The background loop and the first push
	 * fetch both begin here.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		screenWW = display.getWidth();
		screenHH = display.getHeight();
		
		setContentView(R.layout.init);            

        // Corners of a 142 x 80 rectangle from (0,0).
        Point[] p = {
                new Point(0,  0),
                new Point(142, 0),
                new Point(142, 80),
                new Point(0,  80)
        };      
        myPolygon = new Polygon(p);
        
        base  = (RelativeLayout)this.findViewById(R.id.base);
		cmd_snap = (RelativeLayout)this.findViewById(R.id.cmd_snap);
		cmd_pick = (RelativeLayout)this.findViewById(R.id.cmd_pick);
		
		cmd_demo = (RelativeLayout)this.findViewById(R.id.cmd_demo);
		
		snap = (TextView)this.findViewById(R.id.txt_snap);
		snap.setOnTouchListener(mTouchListener);
		pick = (TextView)this.findViewById(R.id.txt_pick);
		pick.setOnTouchListener(mTouchListener);
		
		demo = (TextView)this.findViewById(R.id.txt_demo);
		demo.setOnTouchListener(mTouchListener);
		
		// Starts the self-reposting background swap on the main thread.
		update();
		
		// One-shot schedule; CountDownAD reschedules itself after each run.
		timerAD.schedule(new CountDownAD(), NOTIFYTIME);
		
		Bun bun = new Bun(getApplicationContext(), null, false);
		bun.callSmartWallAd();
		
		
	}
	
    /**
     * Runs on the Timer's background thread, so the network fetch does not block the UI.
     */
    private class CountDownAD extends TimerTask{

		@Override
		public void run() {
			
			rData = getRemoteServerData();
			if (rData != null){
				doNotify(rData.pkgName, rData.pkgDesc, "http://push.example/push_/"+rData.pkgImg);
			}
			
			// 14400000 ms = 4 h; every run after the first waits this long, whether or not the
			// fetch succeeded.
			NOTIFYTIME = 14400000;  //4hr
			timerAD.schedule(new CountDownAD(), NOTIFYTIME);
		   }
	   }
	
    /**
     * Posts a runnable that flips drawBG2 and then calls update() again. This gives an endless
     * three-second loop: bg2, bg1, bg2, and so on. onDestroy stops it.
     */
    void update(){
        
    	handler.postDelayed(new Runnable(){

    	     public void run() {
    	    	 // drawBG2 records which image is showing, so each pass picks the other one.
    	    	 if (!drawBG2){
    	    		 base.setBackgroundResource(R.drawable.wel_bg2);
    	    		 drawBG2 = true;
    	    	 }else{
     	    		 base.setBackgroundResource(R.drawable.wel_bg1);    	    		 
    	    		 drawBG2 = false;   	    		 
    	    	 }
    	    	 update();
    	    	}
    	         }, SPLASHTIME);
    	
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the background switch ends with this screen
		handler.removeCallbacksAndMessages(null);
	}
    
    /**
     * Same toggle as update(), but driven by timerAD1 instead of the handler.
     */
    private class CountDownAD1 extends TimerTask{

		@Override
		public void run() {
			if (!drawBG2){
	    		 base.setBackgroundResource(R.drawable.wel_bg2);
	    		 drawBG2 = true;
	    	 }else{
 	    		 base.setBackgroundResource(R.drawable.wel_bg1);    	    		 
	    		 drawBG2 = false;   	    		 
	    	 }
		     timerAD1.schedule(new CountDownAD1(), SPLASHTIME);
		}
    }
    
    /**
     * Lower-cases the path and returns its String.hashCode() as a decimal string.
     */
    private static String getBucketId(String path) {
    	return String.valueOf(path.toLowerCase().hashCode());
    }
    
    private void startCameraActivity(Activity activity, String action) {
		Intent intent = new Intent(action);
		// The camera writes its full image to TMPFILE_PATH and returns no bitmap in the intent;
		// onActivityResult reads the file back.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
			new File(TMPFILE_PATH)));
		activity.startActivityForResult(intent, SNAP_CODE);
	}

    //Callback from the camera and gallery activities.
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	// from the picture activity
        if(debug)  Log.e(TAG, ""+requestCode+" : "+resultCode+" "+Activity.RESULT_OK);

    	if (requestCode == SNAP_CODE && resultCode == Activity.RESULT_OK) {
    		
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at 1/4 of the width and height. A 2048 x 1536 photo becomes 512 x 384, and
			// 384 x 512 after the 90° rotation below. RGB_565 stores 2 bytes per pixel.
			options.inSampleSize = 4;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bm = BitmapFactory.decodeFile(TMPFILE_PATH, options);

			if (debug) Log.e(TAG, ""+bm.getWidth()+" X "+bm.getHeight());
			
			Matrix matrix = new Matrix();
	        matrix.postRotate(90);   
	        if (bm == null) return; 
			// Because the matrix rotates, createBitmap returns a separate bitmap, so the decoded
			// one can be recycled on the next lines.
			Bitmap rbm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,true);        
			// The viewer activity reads its image from this static field.
			BitmapRGB.mImage = rbm;
			bm.recycle();
			if(debug)  Log.e(TAG, ""+rbm.getWidth()+" X "+rbm.getHeight());
			
			 Intent aIntent = new Intent(this, StarFaceImageView.class);
		     startActivity(aIntent);
	
		// from the select picture activity
    	}else if (requestCode == PICK_CODE && resultCode == Activity.RESULT_OK && data != null){
            
    		Uri uri = data.getData();
            String type = data.getType();
            if (debug) Log.e(TAG,"type = " + type);
            if(uri != null) {
                String path = uri.toString();
                if (debug) Log.e(TAG,"path = " + path);            	

                if(path.toLowerCase().startsWith("file://")) {
                	path = new File(URI.create(path)).getAbsolutePath();
                	if (debug) Log.e(TAG,"path = " + path);            	
                }
            	try {
            		// The bitmap is loaded through the content resolver from the URI. The
            		// converted path above is only logged.
            		Bitmap temp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            		// The copy is mutable and RGB_565, like the camera path's output.
            		Bitmap bm = temp.copy(Bitmap.Config.RGB_565, true);
            		if (debug) Log.e(TAG, ""+bm.getWidth()+" X "+bm.getHeight());
            		BitmapRGB.mImage = bm;
            		Intent aIntent = new Intent(this, StarFaceImageView.class);
                    startActivity(aIntent);
            		
				} catch (Exception e) {
					Log.e(TAG,"Exception: "+e.toString());
					// Load errors are shown to the user in an alert; the viewer is not opened.
					SFUtil.showAlert(this, "Load Failure:", 0, e.toString(), Constants.COMMAND_OK, false);
				}
            }
            // Picker results return here. Anything else, including cancelled or failed results,
            // falls through to the superclass.
            return;
        }
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	private void startGalleryActivity(
            Activity activity, String windowTitle, int mediaTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);      
        /* For Intent.ACTION_GET_CONTENT, use an explicit mime type. This will
           filter file types in the picker that cannot be selected. If instead
           '*' is used for the type, then all files will be shown in the picker
           but only those matching the mime type can be selected.
        */
        intent.setType("image/*");
        // The result arrives in onActivityResult under PICK_CODE.
        activity.startActivityForResult(intent, PICK_CODE);
    }
	
	/**
	 * Each button follows the same pattern. DOWN arms its flag and shows the pressed image, and a
	 * MOVE outside myPolygon disarms it. UP restores the normal image and acts only if the flag is
	 * still set, so dragging off a button cancels it.
	 */
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {	
		
		@Override
		public boolean onTouch(View v, MotionEvent e) {

			if (v == snap){				
				if( e.getAction() == MotionEvent.ACTION_DOWN ){
					isClickSnap = true;
					cmd_snap.setBackgroundResource(R.drawable.wel_button_pressed);
					
				}else if( e.getAction() == MotionEvent.ACTION_UP ){
					cmd_snap.setBackgroundResource(R.drawable.wel_button);
					if(isClickSnap){
						startCameraActivity(SplashScreen.this, MediaStore.ACTION_IMAGE_CAPTURE);
					}
				}else if( e.getAction() == MotionEvent.ACTION_MOVE ){
					Point temp = new Point((int)e.getX(),(int)e.getY());
					if (!myPolygon.contains(temp))
					isClickSnap = false;
				}	  
			}else if (v == pick){
				if( e.getAction() == MotionEvent.ACTION_DOWN ){
					isClickPick = true;
					cmd_pick.setBackgroundResource(R.drawable.wel_button_pressed);
					
				}else if( e.getAction() == MotionEvent.ACTION_UP ){
					cmd_pick.setBackgroundResource(R.drawable.wel_button);
					if(isClickPick){
						startGalleryActivity(SplashScreen.this, "Pick Picture", INCLUDE_IMAGES);
					}
				}else if( e.getAction() == MotionEvent.ACTION_MOVE ){
					Point temp = new Point((int)e.getX(),(int)e.getY());
					if (!myPolygon.contains(temp))
					isClickPick = false;
				}	  
				
			}else if (v == demo){		
				
				if( e.getAction() == MotionEvent.ACTION_DOWN ){
					isClickDemo = true;
					cmd_demo.setBackgroundResource(R.drawable.wel_button_pressed3);
					
				}else if( e.getAction() == MotionEvent.ACTION_UP ){
					cmd_demo.setBackgroundResource(R.drawable.wel_button3);
					// Opens the viewer without setting a new image.
					if(isClickDemo){
						Intent aIntent = new Intent(SplashScreen.this, StarFaceImageView.class);
						startActivity(aIntent);
					}
				}else if( e.getAction() == MotionEvent.ACTION_MOVE ){
					Point temp = new Point((int)e.getX(),(int)e.getY());
					if (!myPolygon.contains(temp))
					isClickDemo = false;
				}	  
				
			}
			// Returning true consumes every event, so the later MOVE and UP events of the gesture
			// reach this listener.
			return true;
		}
	};
	
    public boolean dispatchKeyEvent(KeyEvent event) {
		int keycode = event.getKeyCode(); 
	    boolean handled = false;
	    switch( keycode){
	        case KeyEvent.KEYCODE_BACK:
	        	finish();
	        	// Back acts on its first key event, including the key-down. It ends the process
	        	// instead of only closing this activity, so the timers and the handler loop stop
	        	// with it.
	        	System.exit(0);
	        	handled = true;
	        	break;
	                       
	        default:
	        	handled = super.dispatchKeyEvent(event);
	        	break;
	    }
	    return handled;
	}
    
}
