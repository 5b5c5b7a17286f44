/*
 * Holds the codes for each picture a capture screen can take and the state fields used while
 * capturing, and reports which stage a cancel belongs to from the current picture type.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KofaxCameraActivity extends TransactionActivity {
	
	public static final int PICTURE_BACK_OF_CHECK = 1;
	public static final int PICTURE_FRONT_OF_CHECK = 0;
	public static final int PICTURE_BACK_OF_ID = 3;
	public static final int PICTURE_FRONT_OF_ID = 2;
	public static final int PICTURE_VOID = 4;
	public static final int PICTURE_SELF = 5;
	public static final int TIMEOUT = 20000;


	ImageView currentCheckGuide;
	
	ProgressBar manualProgress;
	ProgressBar progress;
    AsyncTask<Void, Void, Boolean> imageTask;
    AsyncTask timerTask;
    
    ImageView frontCheckGuide;
    ImageView backCheckGuide;
    ImageView voidCheckGuide;
    View root;
    TextView cancel;
    View guidelines;
    
    boolean takingPicture;
    int pictureType;
    
    private TextView instructions;
    private TextView use;
    private TextView redo;
    
    boolean manualEnabled;
    boolean saving;
    
    boolean useClicked;
    
    private boolean isPageDetected = false;
    
    private long lastDetection;
    
    /**
     * Pitch, roll and stability limits start at 7, 7 and 95 as non-final instance fields, so each
     * activity instance holds its own values.
     */
    int savePitchThreshold = 7;
    int saveRollThreshold = 7;
    int stabilityThreshold = 95;
	
	@Override
    protected void gatherViews() {}
	
	@Override
    protected void initListView() {}

	@Override
	public String getCancellingWhere() {
		// Front and back of ID and the self picture count as KYC, and the void picture as
		// franking; everything else counts as before the check. Since pictureType defaults to 0,
		// an unset type reports CANCEL_BEFORE_CHECK.
		if (pictureType == PICTURE_BACK_OF_ID || pictureType == PICTURE_FRONT_OF_ID || pictureType == PICTURE_SELF) {
			return "CANCEL_ON_KYC";
		} else if (pictureType == PICTURE_VOID) {
			return "CANCEL_ON_FRANKING";
		} else {
			return "CANCEL_BEFORE_CHECK";
		}
	}
	

	

}
