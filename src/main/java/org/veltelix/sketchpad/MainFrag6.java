/*
 * Shows stored images in a loop, each behind a drawing animation run by MondrianView6, then slides
 * the panel away and brings in the next image. onResume creates a Handler on the UI thread and
 * starts a background cycleScreens task. That task sleeps between steps and posts numbered
 * messages to load the image, start the drawing, poll for completion, slide the panel out and
 * clear the canvas. The page counter, page count, flags and resolver are static, so they are
 * shared with the static task, which reaches the fragment only through the static mHandler.
 * onPause stops the task, so the next resume starts a fresh one at the current page.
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
public class MainFrag6 extends Fragment {
	
	private static final String TAG = "MainFrag6";
	/**
	 * Only the image blob column is read; getDatabaseImage looks it up by this same name.
	 */
	private static final String[] IMAGE_PROJECTION = { 
			"image"};
	/**
	 * The handler switches on these codes, which travel in Message.arg1 rather than Message.what.
	 */
	private static final int START_CYCLE = 100;
	private static final int RUN_ANIMATOR = 101;
	private static final int PAUSE_CYCLE = 102;
	private static final int CLEAR_ANIMATOR = 103;
	private static final int FLIP_OUT_IMAGE = 104;	 	

	/**
	 * One-based page number, turned into a four-digit imageId; it is reset only in onCreate, so a
	 * pause and resume carries on from the same page.
	 */
	private static int mImageCount;
	private static int mNoPages;
	/**
	 * When this is 1, images are shown at their stored pixel size; any other value scales them up
	 * by the rounded screen density.
	 */
	private static int mDelFlag;
	
	/**
	 * Loop flag for the background task; onPause clears it so the outer loop ends.
	 */
	private static boolean mContinue;
	/**
	 * Set true by the task before polling and overwritten on the UI thread by
	 * MondrianView6.checkAnimation; the polling loop runs while it stays true.
	 */
	private static boolean mPause;
	
	/**
	 * Static so the static task and the static outputLogEntry can reach the provider; set on each
	 * onCreate.
	 */
	private static ContentResolver mCr;	
	
	private MainCallBack callback;
	private int mWidth;
	private int mHeight;
	private String mScreenId;
	private View myView;
	private MondrianView6 mondrianView6;
	private float mDensity;
	/**
	 * Set by flipOut so that the next setScreenImage knows to animate the panel back in.
	 */
	private boolean lv_flipped = false;
	private ImageView lv_backscreen;

	// Cycle thread handler
	static Handler mHandler;
	
	/**
	 * Created in each onResume and cancelled in onPause, which assumes onResume has already run.
	 */
	cycleScreens mTask;	
	
	/**
	 * Arguments go through a Bundle so they are restored if the system recreates the fragment.
	 */
	static MainFrag6 newInstance (String screenid, int maxpageno, int delflag, int screenwidth, int screenheight) {
        MainFrag6 frag = new MainFrag6();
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
        
        // Every new instance restarts the cycle at image "0001".
        mImageCount = 1;  
        
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

    	// With a null parent, the root's layout parameters from the XML are not applied.
    	myView = inflater.inflate(R.layout.mondrianpanel6, null); 

    	mondrianView6 = myView.findViewById(R.id.newscreen);
    	
    	// The hosting activity must implement MainCallBack, or this cast throws
    	// ClassCastException.
    	callback = (MainCallBack) getActivity();
    	
		mondrianView6.setCallback(callback);
		
		mondrianView6.setScreenSize(mWidth, mHeight);
		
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
		mondrianView6.setAnimateOff();
	}

	// Restore the canvas and start the display cycle
    @Override
    public void onResume() {
        super.onResume();
        
        // The Handler must exist before the task starts, because the task's first act is to post
        // START_CYCLE to it.
        mondrianView6.restoreCanvas();
        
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
    	        		callMondrianView6();
    	        		break;
    	            case PAUSE_CYCLE:
    	            	checkAnimation();
    	            	break;
    	            case CLEAR_ANIMATOR:
    	            	mondrianView6.restoreBlankCanvas();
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

		// Zero-pads the counter to match stored keys, for example 7 becomes "0007".
		String imageId = String.format("%04d", mImageCount);	
	    Bitmap bitmap = getDatabaseImage(imageId); 
	    
		// Load image
        lv_backscreen.setImageBitmap(bitmap);
        // Clears the previous drawing so the new image shows through before RUN_ANIMATOR starts
        // the next one.
        mondrianView6.restoreBlankCanvas();
        // flipOut left the view shrunk to zero and pushed off to the right, so it has to be
        // restored before the image can be seen.
        if (lv_flipped) flipIn();		

	}

	
	// Call the Mondrian View 6
	private void callMondrianView6() {
		mondrianView6.onScreenDraw(mWidth, mHeight);
	}
	
	// Check if all animation cycles have completed
	private void checkAnimation() {
		// The task's polling loop reads this result on its next pass; a false value ends the wait.
		mPause = mondrianView6.checkAnimation(); 		
	}
	
    // Slide display off to the right while shrinking it	
	@SuppressLint("NewApi")
	private void flipOut() {
		Log.d(TAG, "flipOut - " );
			        
        // Moves the view right by one screen width while it shrinks to nothing on both axes, over
        // 4 s; the task posts CLEAR_ANIMATOR about 2 s after this starts.
        ObjectAnimator animation1 = ObjectAnimator.ofFloat(myView, "x", 
        										 0, mWidth);  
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
	
	// Slide display in from the left while growing it	
	@SuppressLint("NewApi")
	private void flipIn() {
		Log.d(TAG, "flipIn - " );
			        
        // Starts one screen width to the left, so the panel enters from the opposite side to where
        // it left.
        ObjectAnimator animation1 = ObjectAnimator.ofFloat(myView, "x", 
        										 -mWidth, 0);  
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
	    // If there is no row for this screen and page, the method returns null, and
	    // setImageBitmap(null) leaves the back screen empty.
	    if (cursor != null && cursor.moveToFirst()) {
	    	
	    	// Decode the stored image bytes
	    	byte[] archive = cursor.getBlob(cursor.getColumnIndex("image"));
	    	bitmap = BitmapFactory.decodeByteArray(archive, 0, archive.length);
	    	// Scales by a whole-number factor, for example density 2.625 rounds to 3, so a 100×50
	    	// image becomes 300×150.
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
		// The timestamp is only precise to the minute, for example "2024-03-05 14:07" style text.
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateCreated = dateTimeFormat.format(cal.getTime());

		ContentValues values = new ContentValues();
		values.put("process", process);
		values.put("message", message);
		values.put("dateCreated", dateCreated);

		// Writes one row to the log table through the shared static resolver.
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
			
			// The task runs until onPause clears this flag or cancels the task.
			mContinue = true;
			while (mContinue) {			

				try {

					// Set background image
					Message msg = new Message();
					msg.arg1 = START_CYCLE;
					mHandler.sendMessage(msg);			
					// Gives the UI thread time to load the image and slide the panel back in
					// before drawing starts.
					Thread.sleep(4000);								

					msg = new Message();
					msg.arg1 = RUN_ANIMATOR;
					mHandler.sendMessage(msg);				

					Thread.sleep(4000);
					
					// Check when drawing completed
					int stateCount = 0;
					// The UI thread updates mPause asynchronously, so each check in the loop
					// reflects the previous poll's answer.
					mPause = true;
					while (mPause) {
						Thread.sleep(1000);

						msg = new Message();
						msg.arg1 = PAUSE_CYCLE;
						mHandler.sendMessage(msg);
						stateCount++;
						// Caps the wait at 51 one-second polls, about 51 s, if the animation never
						// reports that it has finished.
						if (stateCount > 50) mPause = false;
					}
					
					Thread.sleep(2000);
					
					msg = new Message();
					msg.arg1 = FLIP_OUT_IMAGE;
					mHandler.sendMessage(msg);
					
					// Together with the sleeps that follow, a pass where drawing finishes on the
					// first poll takes about 4+4+1+2+2+1 = 14 s.
					Thread.sleep(2000);

					// Clear screen
					msg = new Message();
					msg.arg1 = CLEAR_ANIMATOR;
					mHandler.sendMessage(msg);
					Thread.sleep(1000);
					
					mImageCount++;
					// Wraps back to the first page, for example with mNoPages 3 the order is 1, 2,
					// 3, 1.
					if (mImageCount > mNoPages) {
						mImageCount = 1;
					}

				} catch (InterruptedException e) {
					// A cancelled task returns at once; any other interrupt is logged and the loop
					// restarts from START_CYCLE.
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
