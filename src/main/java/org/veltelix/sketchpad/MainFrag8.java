/*
 * Runs a timed slideshow: a background task walks a fixed sequence of steps and posts each step
 * code in Message.arg1 to a Handler, which carries out the step on the main thread. Each round
 * loads image number mImageCount for this screen id from a content provider and lets MondrianView8
 * draw over it. It then polls the view until its animation reports done, flips the panel out,
 * blanks the canvas and moves to the next image, wrapping after mNoPages. Static fields hold the
 * counter and the flags shared by the task and the handler. onResume must build the handler before
 * it starts the task, and onPause cancels the task.
 */
package org.veltelix.sketchpad;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainFrag8 extends Fragment {
	
	private static final String TAG = "MainFrag8";
	private static final String[] IMAGE_PROJECTION = new String[] {"image", };
	
	/**
	 * These fields are static so the static nested task can read and write them, which also makes
	 * them shared by every instance of this fragment.
	 */
	private static ContentResolver mCr;
	private static int mNoPages;
	private static int mImageCount;
	/**
	 * When this is 1, images are shown at their stored size; any other value scales them up by the
	 * rounded display density.
	 */
	private static int mDelFlag;
	private static boolean mContinue;
	/**
	 * The task sets this to true before polling, and each PAUSE_CYCLE message replaces it with the
	 * view's checkAnimation result, so false ends the poll.
	 */
	private static boolean mPause;
	private String mScreenId;
	private float mDensity;
	/**
	 * Set by flipOut, so the next setScreenImage plays flipIn to bring the panel back into place.
	 */
	private boolean lv_flipped = false;
	private MondrianView8 mondrianView8;
	private ImageView lv_backscreen;
	private View myView;
	private MainCallBack callback;
	cycleScreens mTask;
	static Handler mHandler;
	
	private int mWidth;
	private int mHeight;
	
	/**
	 * Step codes sent in Message.arg1 (not Message.what) and matched in the handler's switch.
	 */
	private static final int START_CYCLE = 100;
	private static final int RUN_ANIMATOR = 101;
	private static final int PAUSE_CYCLE = 102;
	private static final int CLEAR_ANIMATOR = 103;
	private static final int FLIP_OUT_IMAGE = 104;
	
	/**
	 * The values go in the arguments Bundle so they survive the system recreating the fragment;
	 * onCreate reads them back under the same keys.
	 */
	static MainFrag8 newInstance(String pScreenId, int pNoPages, int pDelFlag, int pWidth, int pHeight) {
		
		MainFrag8 lFrag = new MainFrag8();
		Bundle lArgs = new Bundle();
		lArgs.putString("screenid", pScreenId);
		lArgs.putInt("maxpageno", pNoPages);
		lArgs.putInt("delflag", pDelFlag);
		lArgs.putInt("screenwidth", pWidth);
		lArgs.putInt("screenheight", pHeight);
		lFrag.setArguments(lArgs);
		
		return lFrag;
	}
	
	@Override
	public void onCreate(Bundle pSavedInstance){
		super.onCreate(pSavedInstance);
	    mCr = MainActivity.getDisplayContentResolver();
		Bundle lArgs = getArguments();
		if (lArgs != null) {
			mScreenId = lArgs.getString("screenid");
			mNoPages = lArgs.getInt("maxpageno");
			mDelFlag = lArgs.getInt("delflag");
			mWidth = lArgs.getInt("screenwidth");
			mHeight = lArgs.getInt("screenheight");
		}
		mDensity = getResources().getDisplayMetrics().density;
		// Every creation restarts the slideshow at image 1, and because the field is static this
		// resets it for any other live instance too.
		mImageCount = 1;
	}
	
	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		myView = pInflater.inflate(R.layout.mondrianpanel8, null);
		mondrianView8 = myView.findViewById(R.id.newscreen);
		
		MondrianView8.setScreenSize(mWidth, mHeight);
		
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
		MondrianView8.setAnimateOff();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    
		mondrianView8.restoreCanvas();
		
		// Built here on the main thread, so handleMessage runs on that thread and may touch views;
		// it has to exist before the task sends its first message.
		mHandler = new Handler () {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.arg1) {
					case (START_CYCLE) :
						setScreenImage();
					break;
					case (RUN_ANIMATOR) :
						callMondrianView8();
					break;
					case (PAUSE_CYCLE) :
						checkAnimation();
					break;
					case (CLEAR_ANIMATOR) :
						mondrianView8.restoreBlankCanvas();
					break;
					case (FLIP_OUT_IMAGE) :
						flipOut();
					break;
					default :
					break;
				}
			}
		};
		
		mTask = new cycleScreens();
		// THREAD_POOL_EXECUTOR lets this long loop run beside other AsyncTasks instead of holding
		// up the default serial executor.
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void setScreenImage() {
		//set background image
		String lStrImage = String.format("%04d", mImageCount);
		Bitmap lImage = getDatabaseImage(lStrImage);
		lv_backscreen.setImageBitmap(lImage);
		mondrianView8.restoreBlankCanvas();
		if (lv_flipped) {
			flipIn();
		}
	}
	
	private void callMondrianView8() {
		//draw onto canvas
		mondrianView8.onScreenDraw(mWidth, mHeight);
	}
	
	private void checkAnimation() {
		mPause = mondrianView8.checkAnimation();
	}
	
	private void flipOut() {
		// Slides the whole panel right by mWidth while shrinking it to nothing over 4 seconds.
		ObjectAnimator lAnimateX = ObjectAnimator.ofFloat(myView, "x", 0f, mWidth);
		ObjectAnimator lScaleY = ObjectAnimator.ofFloat(myView, "scaleY", 1f, 0f);
		ObjectAnimator lScaleX = ObjectAnimator.ofFloat(myView, "scaleX", 1f, 0f);
		AnimatorSet animOut = new AnimatorSet();
		animOut.playTogether(lAnimateX, lScaleY, lScaleX);
		animOut.setDuration(4000);
		animOut.start();
		lv_flipped = true;
	}
	
	private void flipIn() {
		// Reverses flipOut: the panel enters from x = -mWidth and grows back to full size.
		ObjectAnimator lAnimateX = ObjectAnimator.ofFloat(myView, "x", -mWidth, 0f);
		ObjectAnimator lScaleY = ObjectAnimator.ofFloat(myView, "scaleY", 0f, 1f);
		ObjectAnimator lScaleX = ObjectAnimator.ofFloat(myView, "scaleX", 0f, 1f);
		AnimatorSet animIn = new AnimatorSet();
		animIn.playTogether(lAnimateX, lScaleX, lScaleY);
		animIn.setDuration(4000);
		animIn.start();
		lv_flipped = false;
	}
	
	private Bitmap getDatabaseImage(String pStrImageId) {
		// Matches rows on both the screen id and the padded image id; only the first row found is
		// used.
		String[] lSelectArgs = {mScreenId, pStrImageId};
		Cursor lCursor = mCr.query(DataContentProvider.IMAGE_CONTENT_URI, IMAGE_PROJECTION, 
				"screenId = ? " + "AND imageId = ? ", lSelectArgs, null);
		// Stays null when the query gives no cursor or no matching row.
		Bitmap lImage = null;
		if (lCursor != null && lCursor.moveToFirst()) {
			int i = lCursor.getColumnIndex("image"); 
			byte[] lBytes = lCursor.getBlob(i);
			lImage = BitmapFactory.decodeByteArray(lBytes, 0, lBytes.length);
			// For example, a density of 2.75 rounds to 3, so a 100x50 image becomes 300x150.
			// Passing false turns off filtering, so pixels are copied without smoothing.
			if (mDelFlag != 1) {
				int lImageWidth = lImage.getWidth();
				int lImageHeight = lImage.getHeight();
				lImage = Bitmap.createScaledBitmap(lImage, lImageWidth * Math.round(mDensity), lImageHeight * Math.round(mDensity), false);
			}
		}
		if (lCursor != null) {
			lCursor.close();
		}
		return lImage;
	}
	
    protected static void outputLogEntry(String pProcess, String pMessage) {
    	// The timestamp is kept to the minute, in the device's default time zone.
    	Calendar lCal = Calendar.getInstance();
    	SimpleDateFormat lSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	String lNowTime = lSdf.format(lCal.getTime());
    	ContentValues lCv = new ContentValues();
    	lCv.put("process", pProcess);
    	lCv.put("message", pMessage);
    	lCv.put("dateCreated", lNowTime);
        mCr.insert(DataContentProvider.LOG_CONTENT_URI, lCv);
        lCv.clear();
	}
    
    /**
     * Static, so it holds no reference to the fragment and reaches it only through the static
     * fields and mHandler.
     */
    private static class cycleScreens extends AsyncTask<String, Void, String> {
    	
    	String inputKey = "cycleScreens";

    	@Override
		protected void onPreExecute() {
    		
		}

		@Override
		protected String doInBackground(String... params) {
			// The loop keeps running until onPause cancels the task.
			mContinue = true;
			// One round runs START at 0 s and RUN at 4 s, then polls at least once, then FLIP_OUT
			// after a further 2 s, CLEAR 2 s later, and advances 1 s after that, so a round takes
			// at least 14 s.
			while (mContinue) {
				try {
					Message msg = new Message();
					msg.arg1 = START_CYCLE;
					mHandler.sendMessage(msg);
					Thread.sleep(4000);
					
					msg = new Message();
					msg.arg1 = RUN_ANIMATOR;
					mHandler.sendMessage(msg);
					Thread.sleep(4000);
					
					mPause = true;
					int i = 0;
					// Polls once a second until checkAnimation reports false, or until i reaches
					// 51, which passes the limit of 50 and forces an exit after about 51 s.
					while (mPause) {
						Thread.sleep(1000);
						msg = new Message();
						msg.arg1 = PAUSE_CYCLE;
						mHandler.sendMessage(msg);
						i++;
						if (i > 50) {
							mPause = false;
						}
					}
			
					Thread.sleep(2000);
					msg = new Message();
					msg.arg1 = FLIP_OUT_IMAGE;
					mHandler.sendMessage(msg);
					
					Thread.sleep(2000);
					msg = new Message();
					msg.arg1 = CLEAR_ANIMATOR;
					mHandler.sendMessage(msg);
					
					Thread.sleep(1000);
					// With mNoPages 3 the images run 1, 2, 3, 1. The count is changed on this
					// thread and read by setScreenImage on the main thread.
					mImageCount++;
					if (mImageCount > mNoPages) {
						mImageCount = 1;
					}
				}
				catch (InterruptedException ie) {
					// A cancel ends the task quietly; any other interrupt is logged, and the loop
					// starts a new round from START_CYCLE.
					if (isCancelled()) return null;
		    		outputLogEntry(inputKey, ie.getMessage());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
		}
    }
}
