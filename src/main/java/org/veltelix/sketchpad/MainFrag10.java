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

////////////////////////////////////////////////////////////////////////////////
// Abstract  : MainFrag10.java
// Remarks   : This is main fragment to display a screen picture and call the animation object
////////////////////////////////////////////////////////////////////////////////

public class MainFrag10 extends Fragment {

    private static final String TAG = "MainFrag10";

    // Constants used to pass information to the handler.
    private static final int START_CYCLE = 100, RUN_ANIMATOR = 101,
            PAUSE_CYCLE = 102,CLEAR_ANIMATOR = 103, FLIP_OUT_IMAGE=104;

    /**
     * Static, so the image index is shared by every instance and reset to 1 in onCreate. It runs
     * from 1 to mNoPages.
     */
    private static int mImageCount;

    private String mScreenId;
    private static int mNoPages, mDelFlag;
    /**
     * Static flags shared with the background task: mContinue keeps the cycle running and mPause
     * holds it during animation.
     */
    private static boolean mContinue, mPause;
    private float mDensity;

    private int mWidth, mHeight;

    private static ContentResolver mCr;
    private MainCallBack callback;

    // Define column to retrieve from image table

    private static final String[] IMAGE_PROJECTION = new String[]{
            "image"
    };

    // Handler variable for threading.
    static Handler mHandler;

    cycleScreens mTask;

    private ImageView lv_backscreen;
    private MondrianView10 mondrianView10;
    private View myView;
    // This flag is set true once the view has been flipped out.
    private boolean lv_flipped = false;


    static MainFrag10 newInstance(String screenId,int maxPageNo,int delFlag,int screenWidth,int screenHeight) {
        MainFrag10 mf = new MainFrag10();

        //Supply id input as an argument.
        Bundle args = new Bundle();
        args.putString("screenid",screenId);
        args.putInt("maxpageno",maxPageNo);
        args.putInt("delflag",delFlag);
        args.putInt("screenwidth",screenWidth);
        args.putInt("screenheight",screenHeight);


        mf.setArguments(args);

        return mf;

    }

    /*
     * onCreate - This called when the fragment is first instantiated
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resolver comes from the activity's static field, so the activity must have been
        // created first.
        mCr = MainActivity.getDisplayContentResolver();

        final Bundle arguments = getArguments();

        if (arguments != null) {
            mScreenId = arguments.getString("screenid");
            mNoPages = arguments.getInt("maxpageno");
            mDelFlag = arguments.getInt("delflag");
            mWidth = arguments.getInt("screenwidth");
            mHeight = arguments.getInt("screenheight");
        }
        // Get screen density.
        mDensity = getResources().getDisplayMetrics().density;

        // Start image index.
        mImageCount = 1;
    } // End of onCreate

    /*
     * onCreateView - This initialises the system and loads the layout
     * resources into the screen fragment.
     *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.mondrianpanel10, null);
        mondrianView10 = myView.findViewById(R.id.newscreen);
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
        MondrianView10.setAnimateOff();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restore the canvas
        mondrianView10.restoreCanvas();
        // Handler for managing threads.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The command code travels in arg1, not in what.
                switch (msg.arg1) {
                    case START_CYCLE:
                        // Sets the screen image.
                        setScreenImage();

                        break;
                    case RUN_ANIMATOR:
                        // Begin the animation process
                        callMondrianView10();

                        break;
                    case PAUSE_CYCLE:
                        checkAnimation();
                        break;
                    case CLEAR_ANIMATOR:
                        mondrianView10.restoreBlankCanvas();
                        break;
                    case FLIP_OUT_IMAGE:
                        flipOut();
                        break;
                    default:
                        break;
                }

            } // end of message handler

        }; // End of Handler.

        // Initialise the background process containing the animator logic.
        mTask = new cycleScreens();
        // Runs on the thread pool so it does not wait behind other serial AsyncTasks.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * Starts the animator by getting the current image from the
     * database.
     */
    private void setScreenImage() {
        Bitmap newBitMap ;

        // Get the image bitmap from the content provider cursor.
        String imageNo = String.format("%04d", mImageCount);
        newBitMap = getDatabaseImage(imageNo);

        // A missing image gives a null bitmap, which clears the back image.
        lv_backscreen.setImageBitmap(newBitMap);
        mondrianView10.restoreBlankCanvas();

        // A view flipped out in the last cycle is flipped back in with the new image.
        if (lv_flipped) {
            flipIn();
        }

    }

    // Animate the mondrianView10 fragment
    private void callMondrianView10() {
        mondrianView10.onScreenDraw(mWidth, mHeight);
    }

    private void checkAnimation() {
        mPause = mondrianView10.checkAnimation();
    }

    /**
     * Flip out image and flip it back in again
     **/

    private void flipOut() {

        // The start xpos varies according to the screen width
        float startXpos = mWidth;

        // Slide the view out and shrink it
        ObjectAnimator outAnimationTranslateX = ObjectAnimator.ofFloat(myView, View.X,
                0,startXpos);

        ObjectAnimator outAnimationScaleY = ObjectAnimator.ofFloat(myView, View.SCALE_Y,
                1f, 0f);

        ObjectAnimator outAnimationScaleX = ObjectAnimator.ofFloat(myView, View.SCALE_X,
                1f, 0f);

        AnimatorSet animSetOut = new AnimatorSet();
        animSetOut.playTogether(outAnimationTranslateX,outAnimationScaleY,outAnimationScaleX);
        animSetOut.setDuration(4000);
        animSetOut.start();
        lv_flipped = true;

    }

    private void flipIn() {

        // The start xpos varies according to the screen width
        float startXpos = mWidth;

        // Slide the view back in and grow it to full size.
        ObjectAnimator inAnimationTranslateX = ObjectAnimator.ofFloat(myView, View.X,
                -startXpos, 0);
        ObjectAnimator inAnimationScaleY = ObjectAnimator.ofFloat(myView, View.SCALE_Y,
                0f, 1f);

        ObjectAnimator inAnimationScaleX = ObjectAnimator.ofFloat(myView, View.SCALE_X,
                0f, 1f);

        AnimatorSet animSetIn = new AnimatorSet();
        animSetIn.playTogether(inAnimationTranslateX,inAnimationScaleX,inAnimationScaleY);

        animSetIn.setDuration(4000);
        animSetIn.start();
        lv_flipped = false;
    }

    /**
     * Returns a bitmap from the image Content Provider.
     * Argument is the image number to retrieve.
     **/
    private Bitmap getDatabaseImage(final String imageNo) {
        Bitmap bMap = null;

        String[] whereVariables = new String[]{mScreenId, imageNo};

        Cursor cursor = mCr.query(DataContentProvider.IMAGE_CONTENT_URI,
                IMAGE_PROJECTION,
                "screenId = ? AND imageId = ? ",
                whereVariables,
                null);
        if (cursor != null && cursor.moveToFirst()) {

            // The blob is decoded straight away; a blob that cannot be decoded gives null, and the
            // scaling step would then fail.
            byte[] imgByte = cursor.getBlob(cursor.getColumnIndex("image"));
            bMap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);

                    // Expand Bitmap if density is set
                    // This stops the image being too small for particular screen
                    // densities
                    if (mDelFlag!=1) {
                        bMap = Bitmap.createScaledBitmap(bMap, bMap.getWidth() * (Math.round(mDensity)),
                                bMap.getHeight() * (Math.round(mDensity)), false);
                     }
        }
        if (cursor != null) {
            cursor.close();
        }

        return bMap;

    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Define background task inner class.
    private static class cycleScreens extends AsyncTask<String, Void, String> {

        String inputKey = "cycleScreens";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... input) {
            int count;
            // One pass of this loop takes at least 15 seconds of sleeps and up to about 66 seconds
            // when the pause wait runs out.
            mContinue=true;
            while (mContinue) {
                try {
                    // Load the current image onto the background.
                    Message msg1 = new Message();
                    msg1.arg1 = START_CYCLE;
                    mHandler.sendMessage(msg1);
                    Thread.sleep(6000L);


                    // Load mondrian pattern onto the background.
                    Message msg2 = new Message();
                    msg2.arg1 = RUN_ANIMATOR;
                    mHandler.sendMessage(msg2);
                    Thread.sleep(4000L);

                    // Wait for the animation to finish (mPause false) or for 50 checks
                    // at 1000ms intervals to elapse.
                    mPause=true;
                    count = 0;
                    while (mPause) {
                        Thread.sleep(1000L);

                        Message msg3 = new Message();
                        msg3.arg1 = PAUSE_CYCLE;
                        mHandler.sendMessage(msg3);
                        count++;
                        // After 51 checks the wait ends whether or not the animation has finished.
                        if (count > 50) {
                            mPause = false; // Screen didn't finish so exit loop after about 50 seconds.
                        }
                    }
                    Thread.sleep(2000L);

                    //Call the image flip out method to move the screen image out.
                    Message msg4 = new Message();
                    msg4.arg1 = FLIP_OUT_IMAGE;
                    mHandler.sendMessage(msg4);
                    Thread.sleep(2000L);

                    // Call the mondrian pattern clean method to return canvas blank.
                    Message msg5 = new Message();
                    msg5.arg1 = CLEAR_ANIMATOR;
                    mHandler.sendMessage(msg5);
                    Thread.sleep(1000L);

                    // Set the new image number and check maximum.
                    mImageCount++;
                    // Wraps back to image 1 after the last page. With mNoPages of 0 it always
                    // stays at 1.
                    if (mImageCount > mNoPages) {
                        mImageCount = 1;
                    }

                } catch (InterruptedException ex) {
                    // The task's own cancel ends it; any other interrupt is logged and the loop
                    // goes on.
                    if (isCancelled()) return null;
                    outputLogEntry(inputKey, ex.getMessage());

                }

            } //end mContinue loop

            return null;
        }

        @Override
        protected void onPostExecute(String results) {

        }
    }  // End of cycle screen class.

    /* outputLogEntry method handles writes to the log database from inside this
     * object. It creates the time and date field for input and then makes the
     * insert.
     */
    protected static void outputLogEntry(String process, String message) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateCreated = sdf.format(calendar.getTime());

        ContentValues logValues = new ContentValues();

        logValues.put("process", process);
        logValues.put("message", message);
        logValues.put("dateCreated", dateCreated);

        mCr.insert(DataContentProvider.LOG_CONTENT_URI, logValues);
        logValues.clear();
    }  /* end of outputLogEntry method. */

}
