/*
 * Draws a stack of zigzag lines down the view and reveals each one from left to right as an
 * animation. onScreenDraw lays out the rows from the static screen size given to setScreenSize,
 * and calculatePath builds each zigzag into a PathItem. The animationCycle task posts a refresh
 * every 80 ms to the static mHandler. On the UI thread, the handler extends the shown part of each
 * of the first mPathCount paths by 10 units and invalidates, so onDraw paints them with the
 * 60-wide paint. The static mAnimate flag, shared by the task, the handler and setAnimateOff,
 * decides how long the loop runs.
 */
package org.veltelix.sketchpad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class MondrianView9 extends View {	
	private static final String TAG = "MondrianView9";
	private static final int REFRESH_PATH = 100;
	private boolean mDrawLines = false;
	private static int mScreenWidth;
	private static int mScreenHeight;
	private final float START_RATIO = 1;
	private final float HEIGHT_RATIO = 2;
	
	/**
	 * The number of slots the handler and onDraw walk. It stays 0 until onScreenDraw sets it, so a
	 * refresh before then advances nothing.
	 */
	private int mPathCount = 0;
	// Animation control variables
	private static boolean mAnimate;
	// Paint objects used for drawing lines
	private Paint myPaintBlack;
	private Paint myPaintLine1;
	private Paint myPaintLine2;
	private animationCycle mTask;
	private Paint myPaintWhite;	
    private PathItem[] mPathItem;
    static Handler mHandler;
	
	public MondrianView9(Context context, AttributeSet attrs) {
		super(context, attrs);		
		setupParameters(); 
		// Assume that no more than 20 paths will be created
		mPathItem = new PathItem[20];
		// Advances every path on the UI thread each time the animation task posts a refresh
		mHandler = new Handler() { 
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
					case REFRESH_PATH:						
						for (int ind = 0; ind < mPathCount; ind++) {
							mPathItem[ind].setNewPath();		
						}
						restoreCanvas();					
				}				
				// Recomputes mAnimate after each tick; when it ends false, the background loop
				// exits.
				for (int ind = 0; ind < mPathCount; ind++) {
					mAnimate = false;
					if (!mPathItem[ind].getCompleted()) {
						mAnimate = true;
					}
				}
			}
		};	
	}
	
	/**
	 * Rows start one tenth of the screen height down, are spaced two cell units apart, and stop
	 * once the next row would pass 80% of the height. setScreenSize must have been called with a
	 * positive width first, because a zero cell unit never moves x past the width in
	 * calculatePath. For 1080 by 1920, cellUnit is 108 and rows start at 192, stepping by 216. The
	 * loop stops when y reaches 1704, which is over 1536, leaving mPathCount at 6.
	 */
	public boolean onScreenDraw(int width, int height) {
		int ind = 0;
		boolean loop = true;
		float cellUnit = mScreenWidth / 10;  // Variable Width Cell
		float yPosition = ( mScreenHeight / 10 ) * START_RATIO;
		while (loop) {
			calculatePath(ind, 0, yPosition);
			yPosition = yPosition + 2 * cellUnit;
			if (yPosition >  mScreenHeight * 0.8) { 
				loop = false;
			}
			else {
				ind++;
			}
        }
		
		// Number of parts to process
		mPathCount = ind;
		mTask = new animationCycle();
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return(false);
	}

	public boolean checkAnimation() {
		return mAnimate;
	}	
	
	@Override
	public void onDraw(Canvas canvas) {	
		if (mDrawLines) {
			// Draw line paths
			for (int ind = 0; ind < mPathCount; ind++) {
				// The null check covers slots that are not yet filled.
				if (mPathItem[ind] != null) {  
					canvas.drawPath(mPathItem[ind].getNewPath(), myPaintLine1);
				}
			}
		}
	}
	
	private void setupParameters() {
		myPaintBlack = new Paint();
		myPaintBlack.setAntiAlias(true);
		myPaintBlack.setColor(getResources().getColor(R.color.perfectratio0));
		myPaintBlack.setStrokeWidth(10);
		myPaintBlack.setStyle(Paint.Style.STROKE);
        myPaintBlack.setStrokeJoin(Paint.Join.ROUND);
        
        myPaintLine1 = new Paint();
        myPaintLine1.setAntiAlias(true);
        myPaintLine1.setColor(getResources().getColor(R.color.perfectratio1));        
        myPaintLine1.setStrokeWidth(60);
        myPaintLine1.setStrokeCap(Paint.Cap.ROUND);
        myPaintLine1.setStyle(Paint.Style.STROKE);
        // A miter join keeps sharp corners at the zigzag peaks.
        myPaintLine1.setStrokeJoin(Paint.Join.MITER);
        
        myPaintLine2 = new Paint();
        myPaintLine2.setAntiAlias(true);
        myPaintLine2.setColor(getResources().getColor(R.color.perfectratio2));        
        myPaintLine2.setStrokeWidth(4);
        myPaintLine2.setStrokeCap(Paint.Cap.ROUND);
        myPaintLine2.setStyle(Paint.Style.STROKE);
        myPaintLine2.setStrokeJoin(Paint.Join.ROUND);
    }

	/**
	 * Builds a zigzag from (xPoint, yPoint): each step moves right one cell unit and alternately
	 * down two cell units and back. It ends with the first point past mScreenWidth. With cellUnit
	 * 108 and width 1080, x runs 108, 216 and on to 1188, giving 11 segments whose low points sit
	 * 216 below the start row.
	 */
	public void calculatePath(int pathItem, float xPoint, float yPoint) {
		float cellUnit = mScreenWidth / 10;  // Variable Width Cell
		int cellHeight = mScreenHeight / 10;  // Equal Height for each register
		mPathItem[pathItem] = new PathItem(xPoint, yPoint);
        Path path = new Path();
        path.moveTo(xPoint, yPoint);
        // Zigzag line across the screen, alternating between two heights
        boolean yCheck = true;
        boolean loop = true;
        float lineY;
        while (loop) {
        	xPoint = xPoint + cellUnit;
        	float perfectRatio = cellUnit * 2;
        	if (yCheck) {
        		lineY = yPoint + perfectRatio;
        		yCheck = false;
        	}
        	else {
        		lineY = yPoint;
        		yCheck = true;
        	}
        	path.lineTo(xPoint, lineY);
        	// if x is out position check
        	if (xPoint > mScreenWidth ) {
        		loop = false;
        	}        	
        }               
        mPathItem[pathItem].setPath(path);
		mDrawLines = true;
		invalidate();
    }

	public void restoreCanvas() {
		invalidate();
	}
	
	public void restoreBlankCanvas() {
		mDrawLines = false;
		invalidate();
	}
	
	public static void setScreenSize(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
	}
	
	public static void setAnimateOff() {
		mAnimate = false;
	}
	
    class PathItem {
    	boolean completed;
    	float xPoint;
    	float yPoint;
    	float stopPoint;
    	Path path;
    	PathMeasure pathMeasure;
    	Path newPath;
      	
	 
    	protected PathItem(float xValue, float yValue) {
    		xPoint = xValue;
    		yPoint = yValue;
    		stopPoint = 0;
    		completed = false;
    		path = new Path();
    		newPath = new Path();
    	}
 
    	protected void setPath(Path value) {
    		path = value;
    		pathMeasure = new PathMeasure(path, false);
    		newPath.reset();
    		stopPoint = 0;
    	}
    	
    	protected void setNewPath() {
    		// 10 units per 80 ms tick, so each line grows at 125 units per second until it reaches
    		// its full length.
    		stopPoint = stopPoint + 10;
    		if (stopPoint > pathMeasure.getLength()) {
    			stopPoint = pathMeasure.getLength();
       			completed = true;
    		}    		
    		newPath.reset();
    		pathMeasure.getSegment(0, stopPoint, newPath, true);
    	}

    	protected Path getNewPath() {
    		return newPath;
    	}

    	protected void clearCompleted() {
    		completed = false;
    	}

    	protected boolean getCompleted() {
    		return completed;
    	}
    }	

	private static class animationCycle extends AsyncTask<String, Void, String> {
		String inputKey = "animationCycle";

		@Override
		protected String doInBackground(String... params) {
			mAnimate = true;
			while (mAnimate){
				try {
					// this creates the sleep process, so its like the screen is animating
					Thread.sleep(80);
					// This sets the identifier for the request to execute restorecanvas 
					Message msg = new Message();
					msg.arg1 = REFRESH_PATH;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop keeps going while mAnimate stays true.
					MainActivity.outputLogEntry(inputKey, e.getMessage());
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String inputReturn) {	
		}
	}
}
