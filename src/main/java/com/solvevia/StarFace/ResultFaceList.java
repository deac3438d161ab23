/*
 * Shows search matches as a list: the RESULTDATA string from the launching intent is split on '^'
 * into records, each becoming a row, with one heading row before the star matches and another
 * before the fourth match. Options is static and is filled only while null, so later launches in
 * the same process show the first list. Clicking a match row passes its URL, name, similarity and
 * any cached bitmap to ResultImageView through that class's static fields and then starts it.
 */
package com.solvevia.StarFace;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ResultFaceList  extends ListActivity{

	/**
	 * Indexed by list row; a null entry sends a null bitmap to ResultImageView.
	 */
	public static Bitmap[] imgTop3List;
	public static List<IconifiedText> Options = null;
	protected static final int RESULT_IMAGE_CODE = 1339;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

        if (imgTop3List == null) {
            imgTop3List = new Bitmap[10];
            for(int i=0; i<8; i++) imgTop3List[i] = null;
        }            

        Bundle extras = getIntent().getExtras(); 
        
        String res = null;		
		if (extras != null) {
			res = extras.getString("RESULTDATA");
		}
		
		if(Options == null) fillOptions(res);

		IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this, true);
		itla.setListItems(Options);
		setListAdapter(itla);
		setSelection(0);
        
        BuzzcityAD bAD3 = new BuzzcityAD(0,0,(ImageView)findViewById(R.id.ImageView),false);
		bAD3.fillADImage();
        bAD3.imgViewAD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				doAdLink();               
            }
        });
}
	
	 /**
	  * Opens the ad's click page in whatever app handles the link; any exception, such as no app
	  * to handle it, is swallowed.
	  */
	 public void doAdLink(){
		 try { 
			 Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BuzzcityAD.downloadUrl)); 
			 startActivity(myIntent); 
		 } catch (Exception e) { 
		 }
	 }
			
	private void fillOptions(String res) {
		Options = new ArrayList<IconifiedText>();
		
		String[] data = SFUtil.split(res, "^");
		int top_count = data.length;
		
		if(top_count > 0){
			Options.clear();
			// result title
			Options.add(new IconifiedText("", Constants.TOP3STAR, null));
			
			// The last split element is not shown. For "x 87 - star/a.jpg" as the first record,
			// similarity is "87", faceDB is "star/" with its slash, and face is "a.jpg".
			for(int i=0;i<top_count-1;i++){
				String best = data[i];
				int ind = best.indexOf('-');
				int inx = best.indexOf('/');
				String similarity = best.substring(0, ind).trim();
				if(i == 0) similarity = best.substring(best.indexOf(' '),ind).trim();
							
				String face= best.substring(inx+1).trim();
				String faceDB= best.substring(ind+2, inx+1);
				
				// With the heading at row 0, matches 0 to 2 land on rows 1 to 3, this heading on
				// row 4 and match 3 on row 5.
				if(i==3){
					Options.add(new IconifiedText("", Constants.TOP3USER, null));
				}				
				Options.add(new IconifiedText( faceDB, similarity+" "+face, this.getResources().getDrawable(R.drawable.ico)));
			}
		}
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if(position == 0 || position == 4) return; // no picture on result title
		String temp = Options.get(position).getText();
		String faceDB= Options.get(position).mDB;
		
		// Row text is similarity, a space, then the image name, as built in fillOptions, so
		// splitting at the first space recovers both.
		int index = temp.indexOf(' ');
		String similarity = temp.substring(0, index).trim();
		String imageName = temp.substring(index).trim();
		
		String url = "";
		if(position != 4){
			url = "http://www.facehost.example/FRT/"+faceDB+imageName;
		}
		
		
		// Launch activity to show the selected match image
		Intent iResultImageView = new Intent(this, ResultImageView.class);		
		// present the image
		ResultImageView.url = url;
		ResultImageView.ind = position;
		ResultImageView.imgName = imageName;
		ResultImageView.similarity = similarity;

		if(imgTop3List[position] == null) ResultImageView.bm = null;
		else ResultImageView.bm = imgTop3List[position];
		
		startActivityForResult(iResultImageView, RESULT_IMAGE_CODE);	    	
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult( requestCode, resultCode, i );
    } 
	
	
}
