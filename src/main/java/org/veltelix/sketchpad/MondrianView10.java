package org.veltelix.sketchpad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class MondrianView10 extends View {
    private static final int TOTAL_PATHS = 16;
    private static final int REFRESH_PATH = 100;        //message code requesting the next path segment
    private static final String TAG = "MondrianView10";    //Used to identify output from this Class

    private static boolean mAnimate;
    private boolean mDrawLines = false;

    static Handler mHandler;
    private animationCycle mTask;
    private static int mPathNo;
    private LineItem mLineItem[] = new LineItem[TOTAL_PATHS];   //array defining the lines

    private Paint myPaint[] = new Paint[3];


    public MondrianView10(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupParameters();

        //Synchronise screen updates with the thread managing the animation.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mAnimate) {
                    if (msg.arg1 == REFRESH_PATH) {        //add new segment to the animated line
                        // Runs on the thread that created the handler, so path growth and
                        // invalidate happen on the UI thread while the background task only paces
                        // the ticks.
                        mLineItem[mPathNo].setNewPath();
                        restoreCanvas();
                    }
                    // A line is finished once its revealed length reaches the full length; the
                    // next tick then starts on the following line.
                    if (mLineItem[mPathNo].getCompleted()) {
                        mPathNo++;
                    }
                }
                // After the last of the 16 lines completes, clearing the flag ends the background
                // loop, so no further messages are sent.
                if (mPathNo >= TOTAL_PATHS) mAnimate = false;
            }
        };
    }

    // Recalculates the lines for the given screen size and starts the animation.
    public boolean onScreenDraw(int width, int height) {
        //recalculate the line on the screen for orientation change
        calculateCanvas(width, height);

        // Resets the completed flags, although calculateCanvas has just built new LineItem objects
        // whose flags start false.
        for (int i = 0; i < TOTAL_PATHS; i++) {
            mLineItem[i].clearCompleted();
        }

        // Each call starts a new background task; the task resets mPathNo to 0, so the lines are
        // revealed again from the first.
        mTask = new animationCycle();
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return false;
    }

    public boolean checkAnimation(){
        return mAnimate;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // nothing is drawn while mDrawLines is false, leaving a blank screen.
        if (mDrawLines) {
            for (int i = 0; i < TOTAL_PATHS; i++) {
                // Only the revealed part of each line is drawn, so lines not yet reached by the
                // animation have an empty path and show nothing.
                canvas.drawPath(mLineItem[i].getNewPath(), myPaint[mLineItem[i].getColorNo()]);
            }
        }
    }

    private void setupParameters() {
        Paint linePaint;

        //  yellow border
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.YELLOW);
        linePaint.setStrokeWidth(32F);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.SQUARE);
        myPaint[0] = linePaint;

        //  blue border
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLUE);
        linePaint.setStrokeWidth(32F);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.SQUARE);
        myPaint[1] = linePaint;

        //  red border
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(32F);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.SQUARE);
        myPaint[2] = linePaint;
    }

    public void calculateCanvas(int width, int height) {
        boolean firstLeg = true;        //set for each pair of points defining a line
        boolean base = true;            //toggles after each pair between left-right and top-bottom lines
        int colourNo = 0;

        //Create an array of line segments based on random coordinates.
        for (int i = 0; i < TOTAL_PATHS; i++) {
            Point pA, pB;
            int  startX, startY, stopX, stopY;  //larger values are towards right & bottom of the  screen

            //Add line "i" across or down the screen
            if(base) {
                //Create a line from the left edge to the right edge of the screen
                startX = 0;
                stopX = width;
                //get the size of the random range
                int heightRange = Math.round(height * 0.4f);
                if(firstLeg){
                    //start between 0.1 & 0.5, stop between 0.5 & 0.9 of the canvas height
                    startY = Math.round(height * 0.1f) + new Random().nextInt(heightRange);
                    stopY = Math.round(height * 0.5f) + new Random().nextInt(heightRange);
                    firstLeg = false;
                }
                else {
                    startY = Math.round(height * 0.5f) + new Random().nextInt(heightRange);
                    stopY = Math.round(height * 0.1f) + new Random().nextInt(heightRange);
                    // The second horizontal line slopes the opposite way to the first; after this
                    // pair the next two lines run top to bottom.
                    base = false;
                    firstLeg = true;
                }
                pA = new Point(startX, startY);
                pB = new Point(stopX, stopY);
            }
            else {
                //Create a line from the top edge to the bottom edge of the screen
                startY = 0;
                stopY = height;
                //get the size of the random range
                int widthRange = Math.round(width * 0.4f);
                if(firstLeg){
                    //start between 0.1 & 0.5, stop between 0.5 & 0.9 of the canvas width
                    startX = Math.round(width * 0.1f) + new Random().nextInt(widthRange);
                    stopX = Math.round(width * 0.5f) + new Random().nextInt(widthRange);
                    firstLeg = false;
                }
                else {
                    startX = Math.round(width * 0.5f) + new Random().nextInt(widthRange);
                    stopX = Math.round(width * 0.1f) + new Random().nextInt(widthRange);
                    firstLeg = true;
                    base = true;
                }
                pA = new Point(startX, startY);
                pB = new Point(stopX, stopY);
            }

            // Colours cycle 0, 1, 2 (yellow, blue, red), so with 16 lines the pattern repeats
            // every three lines.
            mLineItem[i] = new LineItem(pA, pB, colourNo);
            colourNo++;
            if (colourNo > 2){
                colourNo = 0;
            }

            // Lines are drawn from now on; restoreBlankCanvas clears this to blank the view.
            mDrawLines = true;
        }


    }

    class LineItem {
        Point pointA;       //Coordinates defining the line start
        Point pointB;       //Coordinates defining the line end
        Path path;          //Defines the path used in the screen canvas
        Path newPath;       //Used in animation to build the new path in one or more segments
        int colorNo;         //Set colour identifier 0 Yellow, 1 Blue, 2 Red
        PathMeasure pathMeasure;
        float stopPoint;
        boolean completed;

        //Specifications for a line in animation before it is added to the screen canvas.
        protected LineItem(Point pA, Point pB, int colorNo) {
            this.pointA = pA;
            this.pointB = pB;
            this.colorNo = colorNo;
            this.path = new Path();
            this.newPath = new Path();
            path.moveTo(pointA.x, pointA.y);
            path.lineTo(pointB.x, pointB.y);
            pathMeasure = new PathMeasure(path, false);
            stopPoint = 0f;
            completed =false;
        }
        protected Point getPointA(){
            return this.pointA;
        }
        protected Point getPointB() {
            return this.pointB;
        }
        protected void setNewPath(){
            // Each 80 ms tick reveals 100 more pixels of the line, e.g. a 1080-pixel line takes 11
            // ticks.
            stopPoint += 100f;
            // Clamping to the full length ensures the last segment ends exactly at pointB and
            // marks the line as completed.
            if (stopPoint > pathMeasure.getLength()){
                stopPoint = pathMeasure.getLength();
                completed = true;
            }
            // The segment is rebuilt from 0 each time rather than appended, so newPath always
            // holds one continuous stroke from pointA.
            newPath.reset();
            // startWithMoveTo true starts the segment with a move to the start point instead of a
            // line from the previous end.
            pathMeasure.getSegment(0f,stopPoint,newPath,true);
        }
        protected Path getNewPath(){
            return this.newPath;
        }
        protected boolean getCompleted(){
            return this.completed;
        }
        protected void clearCompleted(){
            this.completed = false;
        }
        protected int getColorNo(){
            return this.colorNo;
        }
    }

    private static class animationCycle extends AsyncTask<String, Void, String> {
        String inputKey = "animationCycle";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Both fields are static and shared with the handler, so the counter restarts at the
            // first line and the flag is set before the loop test.
            mPathNo = 0;
            mAnimate = true;
            while (mAnimate) {
                try {
                    // Sets the animation pace; one message is sent per 80 ms while mAnimate stays
                    // true.
                    Thread.sleep(80);
                    Message msg = new Message();
                    msg.arg1 = REFRESH_PATH;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    MainActivity.outputLogEntry(inputKey, e.getMessage());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    public void restoreCanvas() {
        invalidate();
    }

    public void restoreBlankCanvas() {
        mDrawLines = false;
        invalidate();
    }

    public static void setAnimateOff(){
        // Static, so it stops the loop of every running animation task and makes the handler
        // ignore later ticks.
        mAnimate = false;
    }


}
