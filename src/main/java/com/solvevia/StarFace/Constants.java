/*
 * String constants for screen titles, prompts, command labels and status messages, read as static
 * fields by other classes. Each is a compile-time constant, so Java copies its value into every
 * class that uses it, and a changed value needs those classes rebuilt.
 */
package com.solvevia.StarFace;

public class Constants {
	public static final String INFO = "Information";
	public static final String CAMERA_FORM_TITLE = "Take Snapshot";
	public static final String FLASH_FORM_TITLE = "Asian Star Face";
	public static final String UPLOAD_FORM_TITLE = "Upload Photo";
	public static final String INSTRUCTION = "Want to know which chinese star looks like you most? Let's find out! He/She can be a star, why not you?";
	public static final String UPLOADDES = "Will upload photo to our face search engine to find the top 3 best match from Asin Star database and User database.";
	/**
	 * ResultFaceList shows this as its first heading, row 0, which taps ignore.
	 */
	public static final String TOP3STAR = "Top 3 match on StarFace DB";
	/**
	 * ResultFaceList inserts this heading just before the fourth match, at row 4, which taps also
	 * ignore.
	 */
	public static final String TOP3USER = "Top 3 match on UserLoad DB";	
	public static final String ACT_DESC = "Like this product? Buy the activation code $3.99 from http://www.shop.example/";
    public static final String ACT_CODE = "Activation Code";
    public static final String ACT_INVALID = "Invalid activation code";
    /**
     * Only message text; the eight-digit rule it states is not checked in this class.
     */
    public static final String ACT_DIGITS = "Activation Code should be 8 digits";
	public static final String ENCODING = "Select Encoding";
	public static final String SELECTSEX = "Choice Sex";
	public static final String MALE = "Male";
	public static final String FEMALE = "Female";
	
	public static final String OPTIONS = "Options";
	public static final String COMMAND_EXIT = "Exit";
	public static final String COMMAND_BACK = "Back";
	public static final String COMMAND_SELECT = "Select";
	public static final String COMMAND_CAPTURE = "Capture";
	public static final String COMMAND_CANCEL = "Cancel";
	public static final String COMMAND_OK = "OK";
	public static final String COMMAND_STOP = "Stop";
	public static final String COMMAND_SEARCH = "Search";
	public static final String COMMAND_UPLOAD = "Upload";
	public static final String COMMAND_ACTIVATE = "Activate";
	
	/**
	 * Progress texts; CAPTURING, DETECTING, UPLOADING and LOADING each end in an ellipsis to mark
	 * work still running.
	 */
	public static final String CAPTURING = "Capturing, please wait...";
	public static final String SNAPSHOT = "Snapshot";	
	/**
	 * MOREFACE, ONEFACE and NOFACE cover the three outcomes of a face count: more than one,
	 * exactly one and none.
	 */
	public static final String MOREFACE = "Multiple faces detected! Use central face for search.";
	public static final String ONEFACE = "Good, one face detected!";
	public static final String NOFACE = "No face detected!";
	public static final String LOADINGWAIT = "Loading, please wait...";
	public static final String SEARCH_RESULT_INFO = "Search Results";
	public static final String DETECTING = "Detecting...";
	public static final String UPLOADING = "Upload photo to server...";
	public static final String PATIENT = "Please be patient!";	
	public static final String LOADING = "Loading...";	
	public static final String COMMAND_GO = "GO";
	public static final String IAMGESIZE = "Photo Size ";
	public static final String COMMAND_LOAD = "Load";
	public static final String DEMO = "Demo";
	public static final String ABOUT = "About";
	public static final String ANYKEYBACK = "Press any key go back";
	
	public static final String ACT = "Activation";
}
