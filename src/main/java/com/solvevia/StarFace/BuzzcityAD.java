/*
 * Downloads a banner image over HTTP, may scale it to a set width and height and turn it a quarter
 * turn, then shows it in an ImageView. fillADImage runs getBitmapFromURL on a worker thread, which
 * calls resizeBitmap and then rotateImage, and posts the result to the main thread; downloadUrl is
 * the page a click should open.
 */
package com.solvevia.StarFace;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BuzzcityAD {
	public static int partnerid = 46556;
	public static int imageSize = 4;
	public static String browser = "app_android";
	/**
	 * Built once when the class loads, so later changes to partnerid, imageSize or browser do not
	 * reach this string or downloadUrl.
	 */
	public static String imageUrl = "http://ads.buzzcity.net/show.php?partnerid="+partnerid+"&imgsize="+imageSize+"&browser="+browser;
    public static String downloadUrl = "http://click.buzzcity.net/click.php?partnerid="+partnerid+"&browser="+browser;
	public ImageView imgViewAD = null;
	/**
	 * Both constructors overwrite these defaults; 0 by 0 means keep the downloaded size.
	 */
	private int imgHeight = 48;
	private int imgWidth = 320;
	private boolean rotate = false;
	
	
	/**
	 * Leaves imgViewAD null, so fillADImage needs the four-argument constructor.
	 */
	public BuzzcityAD(){
		imgWidth = 0;
		imgHeight = 0;
	}
	
	public BuzzcityAD(int width, int height, ImageView imgView, boolean rotateAD){
		imgWidth = width;
		imgHeight = height;
		imgViewAD = imgView;
		rotate = rotateAD;
	}
	
	public void getBitmap(){
		Thread thread = new Thread(new Runnable() {
	        public void run() {
	        	// Looper.loop() keeps this thread alive handling messages after the download
	        	// returns.
	        	Looper.prepare();
	        	getBitmapFromURL(imageUrl);
	        	Looper.loop();
	        }
		});
		thread.start();
	}
	
	/**
	 * Downloads on a new thread, as the main thread may not use the network, and sets the image
	 * on the main thread. On a null result the view keeps its current image.
	 */
	public void fillADImage(){
		new Thread(new Runnable() {
			public void run() {
				final Bitmap resultImage = getBitmapFromURL(imageUrl);
				if(resultImage != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						imgViewAD.setImageBitmap(resultImage);
					}
				});
			}
		}).start();
	}	
	
    public Bitmap getBitmapFromURL(String src) {
    	Bitmap bitmap;
    	HttpURLConnection connection = null;
    	try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            
            // decodeStream yields null for data that is not an image, and that null passes through
            // unchanged to the caller.
            Bitmap resizeB = BitmapFactory.decodeStream(input);
            if(resizeB != null) resizeB = resizeBitmap(resizeB);
            
            // rotate image for vertical ad
            if (rotate == true && resizeB != null)
                resizeB = rotateImage(resizeB);
            bitmap = resizeB;
        } 
        
        catch (IOException e) {
            // Only IOException is caught; it is logged with the URL and turns into a null result,
            // and finally still disconnects.
            Log.e("AdLoader", e.toString()+": "+src);
            bitmap = null;
        } finally {
            if (connection != null) connection.disconnect();
        }
        
        return bitmap;        
    }
       
    /**
     * A -90 degree turn swaps the sides, so a 320 by 48 banner comes back 48 by 320.
     */
    private Bitmap rotateImage(Bitmap bm) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(-90);
        // return new bitmap rotated using matrix
        Bitmap rbm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);        
        return rbm;
    }
    
    private Bitmap resizeBitmap(Bitmap img){
        // Scales width and height separately, so the aspect ratio is not kept: 300 by 50 to 320 by
        // 48 uses factors 1.067 and 0.96.
        if(img.getWidth() != imgWidth || img.getHeight() != imgHeight){
        	if(!(imgWidth == 0 && imgHeight == 0)){
		        // load the origial Bitmap
		        Bitmap bitmapOrig = img;
		        int width = bitmapOrig.getWidth();
		        int height = bitmapOrig.getHeight();
		        int newWidth = imgWidth;
		        int newHeight = imgHeight;
		        
		        // calculate the scale
		        float scaleWidth = ((float) newWidth) / width;
		        float scaleHeight = ((float) newHeight) / height;
		        
		        // createa matrix for the manipulation
		        Matrix matrix = new Matrix();
		        // resize the bit map
		        matrix.postScale(scaleWidth, scaleHeight);	 
		        // recreate the new Bitmap
		        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrig, 0, 0,
		        width, height, matrix, true);
		        img = resizedBitmap;
        	}
        }
        return img;
    }

    
}
