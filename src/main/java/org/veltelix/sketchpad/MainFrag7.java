/*
 * Runs the same image loop as the sliding version but with MondrianView7 and longer waits. The
 * panel turns edge-on about its vertical axis while shrinking, instead of sliding sideways.
 * onResume builds the UI-thread Handler and starts the static cycleScreens task, which posts
 * numbered step messages between sleeps. Page state, flags and the resolver are static and shared
 * with that task, and onPause cancels it.
 */
package org.veltelix.sketchpad;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

// Run selected image as part of a Mondrian Look display cycle
public class MainFrag7 extends Fragment {
	
	private static final String TAG = "MainFrag7";
	private static final String[] IMAGE_PROJECTION = { 
			"image"};
	private static final int START_CYCLE = 100;
	private static final int RUN_ANIMATOR = 101;
	private static final int PAUSE_CYCLE = 102;
	private static final int CLEAR_ANIMATOR = 103;
	private static final int FLIP_OUT_IMAGE = 104;	 	

	/**
	 * Survives pause and resume; only onCreate sets it back to 1, so the loop continues from the
	 * current page.
	 */
	private static int mImageCount;
	private static int mNoPages;
	/**
	 * A value of 1 keeps stored pixel size; any other value multiplies both sides by the rounded
	 * density.
	 */
	private static int mDelFlag;
	
	private static boolean mContinue;
	/**
	 * Written by the task before polling and by checkAnimation on the UI thread; the wait
	 * continues while it is true.
	 */
	private static boolean mPause;
	
	private static ContentResolver mCr;	
	
	private MainCallBack callback;
	private int mWidth;
	private int mHeight;
	private String mScreenId;
	private View myView;
	private MondrianView7 mondrianView7;
	private float mDensity;
	/**
	 * Makes the next setScreenImage turn the panel back to face the viewer.
	 */
	private boolean lv_flipped = false;
	private ImageView lv_backscreen;

	// Cycle thread handler
	static Handler mHandler;
	
	/**
	 * Replaced on every onResume; onPause calls cancel on it, so onResume must have run first.
	 */
	cycleScreens mTask;	
	
	static MainFrag7 newInstance (String screenid, int maxpageno, int delflag, int screenwidth, int screenheight) {
        MainFrag7 frag = new MainFrag7();
        Bundle args = new Bundle();
        args.putString("screenid", screenid);
        args.putInt("maxpageno", maxpageno);
        args.putInt("delflag", delflag);
        args.putInt("screenwidth", screenwidth);
        args.putInt("screenheight", screenheight);
        frag.setArguments(args);
        return frag;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCr = MainActivity.getDisplayContentResolver();
    	
   	    Bundle args = getArguments();
	    if (args != null) {
    		mScreenId = args.getString("screenid");
    		// When args is null, mNoPages keeps its earlier static value.
    		mNoPages = args.getInt("maxpageno");
    		mDelFlag = args.getInt("delflag");
    		mWidth = args.getInt("screenwidth");
    		mHeight = args.getInt("screenheight");
    	}        
	    
        mDensity = getResources().getDisplayMetrics().density;	        
        
        // A newly created fragment starts from imageId "0001".
        mImageCount = 1;  
        
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

    	myView = inflater.inflate(R.layout.mondrianpanel7, null); 

    	mondrianView7 = myView.findViewById(R.id.newscreen);
    	
    	// Throws ClassCastException unless the host activity implements MainCallBack.
    	callback = (MainCallBack) getActivity();
    	
		mondrianView7.setCallback(callback);
		
		mondrianView7.setScreenSize(mWidth, mHeight);
		
		lv_backscreen = myView.findViewById(R.id.backscreen);
    	
    	return myView;		
	}


    @Override
	public void onPause() {
		super.onPause();
		// Cancelling the task interrupts its sleep, so the loop ends at once and sends nothing more.
		mTask.cancel(true);
		mContinue = false;
		mPause = false;		
		mondrianView7.setAnimateOff();
	}

	// Restore the canvas and start the display cycle
    @Override
    public void onResume() {
        super.onResume();
        
        // The Handler is built before the task, because the task posts START_CYCLE as its first
        // step.
        mondrianView7.restoreCanvas();
        
    	// Runs the cycle steps on the UI thread
    	mHandler = new Handler() {
    		@Override
    	    public void handleMessage(Message msg) {
    	        super.handleMessage(msg);
    	        switch (msg.arg1) {
    	        	case START_CYCLE:
    	        		setScreenImage();
    	                break;
    	        	case RUN_ANIMATOR:
    	        		callMondrianView7();
    	        		break;
    	            case PAUSE_CYCLE:
    	            	checkAnimation();
    	            	break;
    	            case CLEAR_ANIMATOR:
    	            	mondrianView7.restoreBlankCanvas();
    	            	break;  
    	            case FLIP_OUT_IMAGE:
    	            	flipOut();
    	            	break;
    	        }
    		}
    	};	        
    	
    	// Start the display cycle
        mTask = new cycleScreens();
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		

    }	
    
	// Build Display image from database
	private void setScreenImage() {

		// For example, page 12 becomes "0012", the key format used in the image table.
		String imageId = String.format("%04d", mImageCount);	
	    Bitmap bitmap = getDatabaseImage(imageId); 
	    
		// Load image
        lv_backscreen.setImageBitmap(bitmap);
        mondrianView7.restoreBlankCanvas();
        // Needed because flipOut left the view at 90 degrees and zero scale, which makes it
        // invisible.
        if (lv_flipped) flipIn();		

	}


	// Call the Mondrian View 7
	private void callMondrianView7() {
		mondrianView7.onScreenDraw(mWidth, mHeight);
	}
	
	// Check if all animation cycles have completed
	private void checkAnimation() {
		// The background loop sees this value on its next pass, since the update lands
		// asynchronously.
		mPause = mondrianView7.checkAnimation(); 		
	}
	
    // Rotate display about its vertical axis	
	@SuppressLint("NewApi")
	private void flipOut() {
		Log.d(TAG, "flipOut - " );
			        
        // At 90 degrees the view is edge-on, and with scale 0 it disappears; the 4 s animation
        // ends as the task posts CLEAR_ANIMATOR.
        ObjectAnimator animation1 = ObjectAnimator.ofFloat(myView, "rotationY", 
        										 0, 90);  
        ObjectAnimator animation2 = ObjectAnimator.ofFloat(myView,  
													"scaleY", 1, 0);
        ObjectAnimator animation3 = ObjectAnimator.ofFloat(myView,  
        													"scaleX", 1, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animation1, animation2, animation3);
        animatorSet.setDuration(4000);
        animatorSet.start();        
        lv_flipped = true;

	}
	
	// Rotate display back in about its vertical axis	
	@SuppressLint("NewApi")
	private void flipIn() {
		Log.d(TAG, "flipIn - " );
			        
        // Turns back from edge-on to facing the viewer while growing to full size.
        ObjectAnimator animation1 = ObjectAnimator.ofFloat(myView, "rotationY", 
        										 90, 0);  
        ObjectAnimator animation2 = ObjectAnimator.ofFloat(myView,  
													"scaleY", 0, 1);
        ObjectAnimator animation3 = ObjectAnimator.ofFloat(myView,  
        													"scaleX", 0, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animation1, animation3, animation2);
        animatorSet.setDuration(4000);
        animatorSet.start();        
        lv_flipped = false;

	}	

	// Retrieves and scales image 
	private Bitmap getDatabaseImage(String imageId) {

		Bitmap bitmap = null; 

		String where = "screenId = ? AND imageId = ? ";		
		String[] selectionArgs = new String[] { 	
				mScreenId,			
				imageId,				
		};   

		// Query the stored image	   
		Cursor cursor = mCr.query(DataContentProvider.IMAGE_CONTENT_URI, IMAGE_PROJECTION, where, selectionArgs, null); 
	    if (cursor != null && cursor.moveToFirst()) {
	    	
	    	// Decode the stored image bytes
	    	byte[] archive = cursor.getBlob(cursor.getColumnIndex("image"));
	    	bitmap = BitmapFactory.decodeByteArray(archive, 0, archive.length);
	    	// For example, density 1.5 rounds to 2, doubling a 200×100 image to 400×200.
	    	if (mDelFlag != 1) {
	    		bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 
	    				Math.round(mDensity), bitmap.getHeight() * 
	    						Math.round(mDensity), false);
	    	}  	    	
	    }
	    if (cursor != null) {
	    	cursor.close();
	    }
	    return bitmap;
	}


	// Capture error message
	protected static void outputLogEntry(String process, String message) {
	       
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateCreated = dateTimeFormat.format(cal.getTime());

		ContentValues values = new ContentValues();
		values.put("process", process);
		values.put("message", message);
		values.put("dateCreated", dateCreated);

		mCr.insert(DataContentProvider.LOG_CONTENT_URI, values);
		values.clear();  
			
	} 
	
	
// Asynch task drives animation display
	private static class cycleScreens extends AsyncTask<String, Void, String> {

		String inputKey = "cycleScreens";

		@Override
		protected void onPreExecute() {			
		}

		@Override
		protected String doInBackground(String... params) {			
			
			mContinue = true;
			while (mContinue) {			

				try {

					// Set background image
					Message msg = new Message();
					msg.arg1 = START_CYCLE;
					mHandler.sendMessage(msg);			
					// The waits are longer than in the sliding version: 5 s here and 6 s after the
					// drawing starts.
					Thread.sleep(5000);								

					msg = new Message();
					msg.arg1 = RUN_ANIMATOR;
					mHandler.sendMessage(msg);				

					Thread.sleep(6000);
					
					// Check when drawing completed
					int stateCount = 0;
					mPause = true;
					while (mPause) {
						// Polls every 2 s; the cap below allows up to 51 polls, about 102 s.
						Thread.sleep(2000);

						msg = new Message();
						msg.arg1 = PAUSE_CYCLE;
						mHandler.sendMessage(msg);
						stateCount++;
						if (stateCount > 50) mPause = false;
					}
					
					Thread.sleep(4000);
					
					msg = new Message();
					msg.arg1 = FLIP_OUT_IMAGE;
					mHandler.sendMessage(msg);
					
					// Matches the 4 s flip-out, so the canvas is cleared as the turn finishes; a
					// pass where drawing finishes on the first poll takes about 5+6+2+4+4+1 = 22
					// s.
					Thread.sleep(4000);

					// Clear screen
					msg = new Message();
					msg.arg1 = CLEAR_ANIMATOR;
					mHandler.sendMessage(msg);
					Thread.sleep(1000);
					
					mImageCount++;
					// When mNoPages is 4, the order runs 1, 2, 3, 4, 1.
					if (mImageCount > mNoPages) {
						mImageCount = 1;
					}

				} catch (InterruptedException e) {
					// Interrupts that do not come from cancellation are written to the log, and
					// the loop starts the next pass.
					if (isCancelled()) return null;
					outputLogEntry(inputKey, e.getMessage());
				}
			}
			return null;			
		}

		@Override
		protected void onPostExecute(final String result) {

		}
		
	}
	
}  // EOC
