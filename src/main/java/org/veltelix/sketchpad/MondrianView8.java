/*
 * Draws eight spiral paths out from a random point near the middle of the view and grows them step
 * by step as an animation. onScreenDraw picks the centre and has calculatePath build each spiral
 * from five quarter arcs into a PathItem. It then starts the animationCycle task, which sleeps on
 * a pool thread and posts messages to the static mHandler. On the UI thread that handler extends
 * each PathItem's visible segment and invalidates, so onDraw paints the partial spirals. The
 * static mAnimate flag is shared by the task, the handler and setAnimateOff, and the loop ends
 * once it turns false.
 */
package org.veltelix.sketchpad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class MondrianView8 extends View {	
	private static final String TAG = "MondrianView8";
	private static final int REFRESH_PATH = 100;
	private boolean mDrawLines = false;
	private static int mScreenWidth;
	private static int mScreenHeight;
	private float gXTouch;
	private float gYTouch;
	private final float RIGHT_ANGLE = 90;
	private final float MINUS_RIGHT_ANGLE = -90;
	// Animation control variables
	private static boolean mAnimate;
	// Paint objects used for drawing lines
	private Paint myPaintBlack;
	private Paint myPaintGrey1;
	private Paint myPaintGrey2;
	private animationCycle mTask;
	private Paint myPaintWhite;	
    /**
     * One PathItem per spiral. onDraw and the handler index all eight slots, so onScreenDraw must
     * fill them before either runs.
     */
    private PathItem[] mPathItem;
    /**
     * Static, so it holds the Handler of the most recently built view, and the task of any
     * instance posts there.
     */
    static Handler mHandler;
	
	public MondrianView8(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setupParameters(); 
		mPathItem = new PathItem[8];
		// Advances every path on the UI thread each time the animation task posts a refresh
		mHandler = new Handler() { 
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A replaced view's last refresh can come before this view's own onScreenDraw.
				if (mPathItem[0] == null) return;
				switch (msg.arg1) {
					case REFRESH_PATH:						
						mPathItem[0].setNewPath();		
						mPathItem[1].setNewPath();		
						mPathItem[2].setNewPath();		
						mPathItem[3].setNewPath();		
						mPathItem[4].setNewPath();		
						mPathItem[5].setNewPath();		
						mPathItem[6].setNewPath();		
						mPathItem[7].setNewPath();		
						restoreCanvas();					
				}				
				// All eight spirals use the same arc sizes and grow at the same rate, so the first
				// one finishing means all have finished. Clearing mAnimate lets the background
				// loop exit.
				if (mPathItem[0].getCompleted()) {
					mAnimate = false;
				}
			}
		};	
	}
	
	/**
	 * Picks a centre inside the middle third on each axis, builds the eight spirals there and
	 * starts the animation; it always returns false. For a width of 1080 the segment is 360, so x
	 * lies between 360 and 719. Random.nextInt needs a positive bound, so a width or height under
	 * 3 throws IllegalArgumentException.
	 */
	public boolean onScreenDraw(int width, int height) {
		int widthSegment;
		int heightSegment;
		widthSegment = width / 3;
		heightSegment = height / 3;
		Random rand = new Random();
		gXTouch = widthSegment + rand.nextInt(widthSegment);  // Random Start X
		gYTouch = heightSegment + rand.nextInt(heightSegment);  // Random Start Y
		
		// Generate paths
		calculatePath(0,gXTouch, gYTouch, 0, MINUS_RIGHT_ANGLE);
		// Each starting direction of 0, 90, 180 and 270 degrees is used twice, once sweeping each
		// way, giving two spirals that turn opposite ways from the same point.
		calculatePath(1,gXTouch, gYTouch, 0, RIGHT_ANGLE);				
		calculatePath(2,gXTouch, gYTouch, RIGHT_ANGLE, MINUS_RIGHT_ANGLE);
		calculatePath(3,gXTouch, gYTouch, RIGHT_ANGLE, RIGHT_ANGLE);
		calculatePath(4,gXTouch, gYTouch, 180, MINUS_RIGHT_ANGLE);
		calculatePath(5,gXTouch, gYTouch, 180, RIGHT_ANGLE);		
		calculatePath(6,gXTouch, gYTouch, 270, MINUS_RIGHT_ANGLE);
		calculatePath(7,gXTouch, gYTouch, 270, RIGHT_ANGLE);			
		mTask = new animationCycle();
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// queuing behind them on the default serial executor.
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return(false);
	}

	public boolean checkAnimation() {
		return mAnimate;
	}	
	
	@Override
	public void onDraw(Canvas canvas) {	
		if (mDrawLines) {
			// Draw Arc paths
			for (int ind = 0; ind < 8; ind++) {
				// Each partial path is stroked twice, a 40-wide band and then a 4-wide line over
				// it in a second colour.
				canvas.drawPath(mPathItem[ind].getNewPath(), myPaintGrey1);
				canvas.drawPath(mPathItem[ind].getNewPath(), myPaintGrey2);
			}
		}
	}
	
	/**
	 * Round caps and joins keep the thick band smooth at path ends and where arcs meet.
	 */
	private void setupParameters() {
		myPaintBlack = new Paint();
		myPaintBlack.setAntiAlias(true);
		myPaintBlack.setColor(getResources().getColor(R.color.perfectratio0));
		myPaintBlack.setStrokeWidth(10);
		myPaintBlack.setStyle(Paint.Style.STROKE);
        myPaintBlack.setStrokeJoin(Paint.Join.ROUND);
        
        myPaintGrey1 = new Paint();
        myPaintGrey1.setAntiAlias(true);
        myPaintGrey1.setColor(getResources().getColor(R.color.perfectratio1));        
        myPaintGrey1.setStrokeWidth(40);
        myPaintGrey1.setStrokeCap(Paint.Cap.ROUND);
        myPaintGrey1.setStyle(Paint.Style.STROKE);
        myPaintGrey1.setStrokeJoin(Paint.Join.ROUND);
        
        myPaintGrey2 = new Paint();
        myPaintGrey2.setAntiAlias(true);
        myPaintGrey2.setColor(getResources().getColor(R.color.perfectratio2));        
        myPaintGrey2.setStrokeWidth(4);
        myPaintGrey2.setStrokeCap(Paint.Cap.ROUND);
        myPaintGrey2.setStyle(Paint.Style.STROKE);
        myPaintGrey2.setStrokeJoin(Paint.Join.ROUND);
        
        
    }

	/**
	 * Builds a spiral of five quarter arcs into slot pathItem, each on a square box larger than
	 * the last. It starts on the box edge at startingAngle and turns by sweepAngle each time.
	 * arcTo measures angles clockwise from the positive x axis, so 90 points down. Box half sides
	 * run 55, 89, 144, 233 and 377, each the sum of the two before as in the Fibonacci sequence.
	 * That makes the total length about π/2 × 898 ≈ 1411.
	 */
	public void calculatePath(int pathItem, float originX, float originY, float startingAngle, float sweepAngle) {
        float xPoint;
        float yPoint;
        mPathItem[pathItem] = new PathItem(originX, originY);
        float vectorLength = 110;
        float arcBoxLength = vectorLength / 2;
        float lowerX = originX - arcBoxLength;
        float upperX = originX + arcBoxLength;
        float lowerY = originY - arcBoxLength;
        float upperY = originY + arcBoxLength;
        float arcLength;
        // The start point is where the first box meets the ray at startingAngle. The first arc
        // therefore begins exactly at the moveTo point, and arcTo adds no joining line.
        switch ((int) Math.abs(startingAngle)) {
        	case 0:
        		xPoint = upperX;
        		yPoint = originY;
        		break;
        	case 90:
        		xPoint = originX;
        		yPoint = upperY;        		
        		break;
        	case 180:
        		xPoint = lowerX;
        		yPoint = originY;
 	      		break;
        	case 270:
        		xPoint = originX;
        		yPoint = lowerY;
        		break;        		
        	default:
        		xPoint = originX;
        		yPoint = originY;
        }
        
        Path path = new Path();
        path.moveTo(xPoint, yPoint);  	// Starting point
        arcLength = 34;
    	for (int ind = 0; ind < 5; ind++ ){
            RectF rectf = new RectF(lowerX, lowerY, upperX, upperY);
            path.arcTo(rectf, startingAngle, sweepAngle, false);
            
            // Wraps the angle into 0 to 359 so the switch below matches; for example, 0 plus -90
            // gives 270.
            startingAngle = startingAngle + sweepAngle;
            if (startingAngle >= 360) {
            	startingAngle = startingAngle - 360;
            }
            if (startingAngle < 0) {
            	startingAngle = startingAngle + 360;
            }
            // Half side of the next, larger arc box
            vectorLength = arcBoxLength + arcLength;
            // Moves the centre along one axis so the new box shares the edge where the last arc
            // ended, and the next arc continues from that point. Trace: a first box of half side
            // 55 around x=500 has upperX 555. If the arc ends at angle 0, the next half side is
            // 89, so the centre moves to 466 and the new box still ends at 555.
            switch ((int) startingAngle) {
        		case 0:
        			originX = upperX - vectorLength;
        			break;
        		case 90:
        			originY = upperY - vectorLength;
        			break;
        		case 180:
        			originX = lowerX + vectorLength;
        			break;
        		case 270:
        			originY = lowerY + vectorLength;
        			break;        		
        	}            
            lowerX = originX - vectorLength;
            upperX = originX + vectorLength;
            lowerY = originY - vectorLength;
            upperY = originY + vectorLength;
            // Shifts the pair so the next half side is again the sum of the two most recent.
            arcLength = arcBoxLength;
            arcBoxLength = vectorLength;
    	}

    	mPathItem[pathItem].setPath(path);
        // Set only after the slot is filled, so onDraw sees a built path.
        mDrawLines = true;
        invalidate();
    }

	public void restoreCanvas() {
		invalidate();
	}
	/**
	 * Hides the lines on the next draw but keeps the paths.
	 */
	public void restoreBlankCanvas() {
		mDrawLines = false;
		invalidate();
	}
	
	public static void setScreenSize(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
	}
	
	/**
	 * Clearing the shared flag ends a running animationCycle loop after its current sleep.
	 */
	public static void setAnimateOff() {
		mAnimate = false;
	}
	
	
    /**
     * Holds one full spiral and the growing prefix of it that is shown. stopPoint is the length
     * drawn so far.
     */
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
    		// forceClosed is false, so the measured length has no closing segment added.
    		pathMeasure = new PathMeasure(path, false);
    		newPath.reset();
    		stopPoint = 0;
    	}
    	
    	protected void setNewPath() {
    		// Advances 20 units per tick and clamps at the full length, which sets completed. With
    		// a length of about 1411 that takes 71 ticks, roughly 10.6 seconds at 150 ms each.
    		stopPoint = stopPoint + 20;
    		if (stopPoint > pathMeasure.getLength()) {
    			stopPoint = pathMeasure.getLength();
       			completed = true;
    		}    		
    		// getSegment appends to its destination, so the old prefix is cleared first.
    		// startWithMoveTo true makes the segment begin with its own moveTo.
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

	/**
	 * Static, so it reaches only the static mAnimate and mHandler, never a view instance.
	 */
	private static class animationCycle extends AsyncTask<String, Void, String> {
		String inputKey = "animationCycle";

		@Override
		protected String doInBackground(String... params) {
			mAnimate = true;
			while (mAnimate){
				try {
					// this creates the sleep process, so its like the screen is animating
					Thread.sleep(150);
					// This sets the identifier for the request to execute restorecanvas 
					Message msg = new Message();
					msg.arg1 = REFRESH_PATH;
					// Views must be touched on the UI thread, so the tick is handed to the handler
					// rather than advancing the paths here.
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
