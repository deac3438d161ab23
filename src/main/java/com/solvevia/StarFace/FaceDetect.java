/*
 * Image helpers for face finding: scaling a bitmap to an exact size, locating faces with
 * android.media.FaceDetector and turning each into a bounding rectangle clamped to the bitmap, and
 * reducing a bitmap to a grid of grey levels. The methods share no state and none calls another.
 */
package com.solvevia.StarFace;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

import java.lang.reflect.Array;

public class FaceDetect {
        private static final String TAG = "StarFace";
        private static final boolean debug = false;
    
        // scales the bitmap to (newWidth, newHeight)
        public static Bitmap scaleBitmapImg(Bitmap bitmapOrg, int newWidth, int newHeight){
        	// load the origial Bitmap

	        int width = bitmapOrg.getWidth();
	        int height = bitmapOrg.getHeight();

	        // calculate the scale
	        float scaleWidth = ((float) newWidth) / width;
	        // Each axis gets its own factor, so the result is exactly newWidth by newHeight even
	        // if the shape changes.
	        float scaleHeight = ((float) newHeight) / height;

	        // createa matrix for the manipulation
	        Matrix matrix = new Matrix();
	        // resize the bit map
	        matrix.postScale(scaleWidth, scaleHeight);	 
	        // recreate the new Bitmap
	        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
			        width, height, matrix, true);
	        return resizedBitmap;
        }
        
        public static Rect[] detectFace(Bitmap bm) {
            // At most five faces are reported; FaceDetector expects an RGB_565 bitmap.
            FaceDetector.Face[] faces = new FaceDetector.Face[5];
            FaceDetector myFaceDetector = new FaceDetector(
                    bm.getWidth(), bm.getHeight(), 5);
            int ret = myFaceDetector.findFaces(bm, faces);
            Rect[] bmFaces = null;
            // With no face found the method returns null, not an empty array, so callers must
            // check for null.
            if (ret > 0){
            	bmFaces = new Rect[ret];
		        for (int i = 0; i < ret; i++) {
		            PointF midP = new PointF();
		            faces[i].getMidPoint(midP);
		            // face box: eye distance wide, 4/3 of it high, on each side of the mid point
		            int w_half = (int) faces[i].eyesDistance();
		            // Example: eye distance 40 and mid point (100,120) give w_half 40 and h_half
		            // 53, so the box runs from (60,67) to (140,173).
		            int h_half = (int) (faces[i].eyesDistance() * 4/3);
		            
		            int posX = (int) midP.x - w_half;
		            int posY = (int) midP.y - h_half;
		            
		            // Clamping the corner to 0 keeps w and h at full size, so the box is no longer
		            // centred on the mid point; the checks below trim it at the right and bottom
		            // edges.
		            if(posX < 0) posX = 0;
		            if(posY < 0) posY = 0;
		            int w = w_half*2;
		            int h = h_half*2;
		            if(posX + w > bm.getWidth()) w = bm.getWidth() - posX;
		            if(posY + h > bm.getHeight()) h = bm.getHeight() - posY;
		            bmFaces[i] = new Rect(posX, posY, posX + w, posY + h);
		        }
	        }
            
            return bmFaces;
          }
	
        private static int[][] processImage(Bitmap img){
	        int[] dims = new int[2];	// assumes 2D - an array of integers
	        int rwidth = img.getWidth();
	        int rheight = img.getHeight();
	        int [] pixels = new int[rwidth*rheight];
	        
	        dims[0] = rwidth;
	        dims[1] = rheight;
	
	        img.getPixels(pixels, 0, rwidth, 0, 0, rwidth, rheight);
	        
	        int rR,rG,rB, m, temp;
	        
	        // Creates int[width][height], so the grid is indexed [x][y], column first.
	        int[][] image = (int[][])Array.newInstance(int.class, dims);
	        
	        for (int x=0; x<rwidth; x++)
	        {
	                for(int y=0; y<rheight; y++)
	                {
	                        temp = pixels[(y*rwidth)+x];
	                        rR = (temp>>16)&0xff;
	                        rG = (temp>>8)&0xff;
	                        rB = temp & 0xff;
	                        
	                        // luma: L = R * 0.299 + G * 0.587 + B * 0.114
	                        m = (rR*299+rG*587+rB*114)/1000;
	                        // Pure red (255,0,0) gives 76 after integer division.
	                        image[x][y] = m;
	                }	        
	        }
	        return image;
        }
        
        
        
}
