package com.solvevia.StarFace;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//view holds icon and text in a linear  layout
public class IconifiedTextView extends LinearLayout {
	private TextView mText;
	private ImageView mIcon;
	
	// caller provides an IconifiedText holding the icon (drawable) and text
	public IconifiedTextView(Context context, IconifiedText aIconifiedText, boolean bigSpace) {
		// bigSpace adds about 10 pixels above and below the icon and text. It also fixes the text
		// row at 50 pixels, while the other case wraps content.
		super(context);
		setOrientation(HORIZONTAL);
		mIcon = new ImageView(context);
		mIcon.setImageDrawable(aIconifiedText.getIcon()); 
		// left, top, right, bottom
		if(!bigSpace) mIcon.setPadding(5, 12, 5, 8);
		else  mIcon.setPadding(5, 22, 5, 18);

		addView(mIcon, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		mText = new TextView(context);
		mText.setText(aIconifiedText.getText());
		// Centers the text within its own box. The box width still wraps the content.
		mText.setGravity(Gravity.CENTER_HORIZONTAL);
		// left, top, right, bottom
		if(!bigSpace) mText.setPadding(0, 10, 5, 0);
		else mText.setPadding(0, 20, 5, 0);
		if(!bigSpace) addView(mText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		else addView(mText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 50));
		
	}
	// give the TextView the new text to dsiplay
	public void setText(String words) {
		mText.setText(words);
	}
	// give the ImageView the new icon to display
	public void setIcon(Drawable bullet) {
		mIcon.setImageDrawable(bullet);
	}
}
