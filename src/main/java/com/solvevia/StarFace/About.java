package com.solvevia.StarFace;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Screen with a return button and an ad image. Every way out sets SUCCESS_RETURN_CODE before
 * finishing, so the caller sees the same result.
 */
public class About extends Activity {
	protected final int SUCCESS_RETURN_CODE = 1; 

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.about);
		
		Button cmd_return = (Button) findViewById(R.id.cmd_send);
		cmd_return.setOnClickListener(buttonListener);
		
		// Size 0,0 keeps the ad at its downloaded size. fillADImage downloads on its own thread
		// and the image shows once it arrives.
		BuzzcityAD bAD3 = new BuzzcityAD(0,0,(ImageView)findViewById(R.id.ImageView),false);
		bAD3.fillADImage();
        bAD3.imgViewAD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				doAdLink();               
            }
        });
        
	} 	

	 public void doAdLink(){
		 // open ad website
		 try { 
			 Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BuzzcityAD.downloadUrl)); 
			 startActivity(myIntent); 
		 } catch (Exception e) { 
		 }
	 }
		 		
	/**
	 * Back and D-pad center both end the screen, but the key event still goes on to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) { 
		switch (keyCode) { 
		case KeyEvent.KEYCODE_BACK:
			setResult(SUCCESS_RETURN_CODE);
			finish();
			break; 
		case KeyEvent.KEYCODE_DPAD_CENTER: 
			setResult(SUCCESS_RETURN_CODE);
			finish();
			break; 
		} 
		return super.onKeyDown(keyCode, msg); 
	};	
					
	View.OnClickListener buttonListener = new View.OnClickListener() { 
		public void onClick(View v) { 
			// When the command button is clicked,
			// return the Success code 
			setResult(SUCCESS_RETURN_CODE);
			
			// Terminate this activity 
			finish();
		} 
	};
	
}
