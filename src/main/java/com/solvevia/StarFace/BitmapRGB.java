/*
 * Holds one pixel as separate alpha, red, green and blue ints, with static helpers that build,
 * deep-copy and pack grids of them into an Android Bitmap. Grids are indexed [row][column], so
 * every helper takes width WW and height HH and walks HH rows of WW entries.
 */
package com.solvevia.StarFace;

import android.graphics.Bitmap;

import java.util.Random;

// BitmapRGB -- the class stands for each bitmap pixel,
//	it stores (A, R, G, B) 8bits for each color component.
public class BitmapRGB
{
	public int A, R, G, B;
	public int color;
    public static final String TAG = "FunnyFace";

    public static Bitmap	mImage = null;
	public static int mPixels[] = null;
	public static BitmapRGB sourceBitmapRGB[][] = null;
	public static int textureWW, textureHH;
	public static int loadedTextureID = -1;
	
	BitmapRGB(int a, int r, int g, int b)
	{
		A = a;
		R = r;
		G = g;
		B = b;			
	}
	
	public static int xPixels[] = null;
	
    public static Random aRandom = new Random();

    /**
     * Returns 0 to i-1 from the shared generator; i must be positive or nextInt throws.
     */
    public static int random(int i)
    {
        return aRandom.nextInt(i);
    }
	
	public static BitmapRGB[][] InitBitmapRGB(int WW, int HH, int aColor)
	{
		// Every component, alpha included, gets the same aColor value.
		BitmapRGB temp[][] = new BitmapRGB[HH][WW];
		for (int i=0; i<HH; i++)
			for (int j=0; j<WW; j++)
				temp[i][j] = new BitmapRGB(aColor, aColor, aColor, aColor);
		return temp;
	}

    public static BitmapRGB[][] CopyRGBTriple(BitmapRGB source[][], int WW, int HH)
	{
		BitmapRGB temp[][] = new BitmapRGB[HH][WW];
		for (int i=0; i<HH; i++)
			for (int j=0; j<WW; j++)
				temp[i][j] = new BitmapRGB(source[i][j].A, source[i][j].R, source[i][j].G, source[i][j].B);
		return temp;
	}

	public static Bitmap BitmapRGB2Bitmap(BitmapRGB rgb[][], int WW, int HH)
	{
		int pics[] = new int[WW*HH];
		for (int i=0; i<HH; i++)
			for (int j=0; j<WW; j++)
			{
				int ii = i*WW+j;
				// Packs with shifts and addition, so each component must stay within 0..255;
				// A=255, R=16, G=32, B=64 gives 0xFF102040.
				pics[ii] = (rgb[i][j].A<<24)+(rgb[i][j].R<<16)+(rgb[i][j].G<<8)+rgb[i][j].B;
			}
		// RGB_565 has no alpha channel, so A is dropped in the returned bitmap.
		Bitmap	temp  = Bitmap.createBitmap(pics, WW, HH, Bitmap.Config.RGB_565);
		return temp;
	}

}
