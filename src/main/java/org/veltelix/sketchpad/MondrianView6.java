/*
 * Draws an animated grid of four thick black lines and nine hatched rectangles, three of them
 * coloured red, blue and yellow. onScreenDraw picks a random point in the middle two-thirds of the
 * screen, and calculateCanvas builds the lines and rectangles around it. A background AsyncTask
 * then loops while mAnimate is true, sleeping and posting messages to mHandler. On the UI thread
 * the handler lengthens one path by 100 units, invalidates, and recounts finished lines into
 * mStage, which picks the next message; it clears mAnimate once every square is finished. The
 * screen size, mAnimate, mStage and mHandler are static, so the task and the view share them, and
 * setScreenSize must run before calculateCanvas.
 */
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

public class MondrianView6 extends View {

    private static final String TAG = "MondrianView6";
    /**
     * Codes sent in Message.arg1; REFRESH_LINE_n advances mLineItem[n-1], and REFRESH_SQUARE
     * advances all nine squares at once.
     */
    private static final int REFRESH_LINE_1 = 100;
    private static final int REFRESH_LINE_2 = 101;
    private static final int REFRESH_LINE_3 = 102;
    private static final int REFRESH_LINE_4 = 103;
    private static final int REFRESH_SQUARE = 104;
    /**
     * Pixels kept clear on each side of a grid line. The black stroke is 80 wide, so 40 px on each
     * side, and a 60 px margin leaves a 20 px gap between the line and the hatching.
     */
    private static final int MARGIN = 60;
    /**
     * Both threads read and write this: the background loop runs while it is true, and the handler
     * or setAnimateOff sets it false.
     */
    private static boolean mAnimate;
    private static MainCallBack mCallback;
    static Handler mHandler;
    /**
     * mStage runs from 1 to 5 and is one more than the number of finished grid lines.
     */
    private static int mStage, mScreenWidth, mScreenHeight;
    /**
     * The random seed point passed to calculateCanvas; the grid lines are placed from it.
     */
    private float gXTouch, gYTouch;
    /**
     * Stays false until calculateCanvas has filled both arrays, so onDraw never touches null items
     * before then.
     */
    private boolean mDrawLines = false;
    private LineItem[] mLineItem;
    private SquareItem[] mSquareItem;
    private animationCycle mTask;
    private Paint myPaintBlack;
    private Paint myPaintYellow;
    private Paint myPaintRed;
    private Paint myPaintWhite;
    private Paint myPaintBlue;


    public MondrianView6(Context context, AttributeSet set) {
        super(context, set);
        setupParameters();
        mLineItem = new LineItem[4];
        mSquareItem = new SquareItem[9];

        mHandler = new Handler() {   // main view handler
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Starts at 1 and drops to 0 if any square is still unfinished; null squares are
                // skipped.
                int completeAll = 1;

                switch (msg.arg1) {
                    case REFRESH_LINE_1:
                        if (mLineItem[0] != null) {
                            mLineItem[0].setNewPath();
                        }
                        restoreCanvas();
                        break;
                    case REFRESH_LINE_2:
                        if (mLineItem[1] != null) {
                            mLineItem[1].setNewPath();
                        }
                        restoreCanvas();
                        break;
                    case REFRESH_LINE_3:
                        if (mLineItem[2] != null) {
                            mLineItem[2].setNewPath();
                        }
                        restoreCanvas();
                        break;
                    case REFRESH_LINE_4:
                        if (mLineItem[3] != null) {
                            mLineItem[3].setNewPath();
                        }
                        restoreCanvas();
                        break;
                    case REFRESH_SQUARE:
                        for (int x = 0; x < 9; x++) {
                            if (mSquareItem[x] != null) {
                                mSquareItem[x].setNewPath();
                            }
                        }
                        restoreCanvas();
                        break;
                }
                // Starting at 1 makes mStage one plus the finished lines. For example, two
                // finished lines give 3, so the task next sends REFRESH_LINE_2. The lines
                // therefore animate in the order index 0, 2, 1, 3.
                int y = 1;
                for (int x = 0; x < 4; x++) {
                    if (mLineItem[x] != null) {
                        if (mLineItem[x].getCompleted()) {
                            y++;
                        }
                    }
                }
                mStage = y;

                for(int r=0;r<9;r++){
                    if (mSquareItem[r] != null) {
                        if (!mSquareItem[r].getCompleted()) {
                            completeAll = 0;
                        }
                    }
                }
                // Clearing mAnimate here ends the background loop once all nine hatch paths are
                // fully drawn.
                if(completeAll==1) {
                    mAnimate = false;
                }
            }
        };
    }

    public boolean onScreenDraw(int width, int height) {
        boolean readyForPaint = false;

        // Example: for width 1080, newWidth is 180 and viewWidth is 720, so gXTouch lies between
        // 180 and 899 and the seed never falls in the outer sixth.
        int newWidth = width / 6;
        int newHeight = height / 6;
        float viewWidth = width - (newWidth * 2);
        float viewHeight = height - (newHeight * 2);
        gXTouch = newWidth + (new Random().nextInt((int)viewWidth));
        gYTouch = newHeight + (new Random().nextInt((int)viewHeight));

        calculateCanvas((int) gXTouch, (int) gYTouch);
        // calculateCanvas has just replaced every item, so these calls need both arrays to be
        // full. Calling this method before calculateCanvas has ever run would fail.
        for (int x = 0; x < 4; x++) {
            mLineItem[x].clearCompleted();
        }
        for (int x = 0; x < 9; x++) {
            mSquareItem[x].clearCompleted();
        }
        // A fresh task is needed each time, because an AsyncTask instance can execute only once.
        // The thread pool keeps it from queueing behind other serial tasks.
        mTask = new animationCycle();
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Nothing sets this flag, so the method returns false.
        return readyForPaint;
    }

    public boolean checkAnimation() {
        return mAnimate;
    }

    public void onDraw(Canvas canvas) {

        if (mDrawLines) {
            for (int x = 0; x < 4; x++) {   // draw grid
                Path aPath = mLineItem[x].getNewPath();
                canvas.drawPath(aPath, myPaintBlack);
            }
            for (int x = 0; x < 9; x++) {   // draw color patches
                Path aPath = mSquareItem[x].getNewPath();
                int color = mSquareItem[x].getColor();
                // Colour codes 1, 2 and 3 are set in calculateCanvas; code 0 marks the six
                // uncoloured squares, which are stroked white.
                switch(color) {
                    case 1:
                        canvas.drawPath(aPath, myPaintRed);
                        break;
                    case 2:
                        canvas.drawPath(aPath, myPaintBlue);
                        break;
                    case 3:
                        canvas.drawPath(aPath, myPaintYellow);
                        break;
                    default:
                        canvas.drawPath(aPath, myPaintWhite);
                        break;
                }
            }
        }
    }

    private void setupParameters() { /* Set up the paint objects: color, anti-aliasing and stroke style
        used when drawing the paths in onDraw(). */
        myPaintYellow = new Paint();
        myPaintYellow.setAntiAlias(true);
        myPaintYellow.setColor(Color.YELLOW);
        myPaintYellow.setStrokeWidth(8);
        myPaintYellow.setStyle(Paint.Style.STROKE);
        myPaintYellow.setStrokeJoin(Paint.Join.ROUND);
        myPaintYellow.setStrokeCap(Paint.Cap.SQUARE);

        myPaintBlue = new Paint();
        myPaintBlue.setAntiAlias(true);
        myPaintBlue.setColor(Color.BLUE);
        myPaintBlue.setStrokeWidth(8);
        myPaintBlue.setStyle(Paint.Style.STROKE);
        myPaintBlue.setStrokeJoin(Paint.Join.ROUND);
        myPaintBlue.setStrokeCap(Paint.Cap.SQUARE);

        myPaintRed = new Paint();
        myPaintRed.setAntiAlias(true);
        myPaintRed.setColor(Color.RED);
        myPaintRed.setStrokeWidth(8);
        myPaintRed.setStyle(Paint.Style.STROKE);
        myPaintRed.setStrokeJoin(Paint.Join.MITER);
        myPaintRed.setStrokeCap(Paint.Cap.SQUARE);

        myPaintBlack = new Paint();
        myPaintBlack.setAntiAlias(true);
        myPaintBlack.setColor(Color.BLACK);
        // This width sets how far MARGIN must reach to keep the hatching clear of the lines.
        myPaintBlack.setStrokeWidth(80);
        myPaintBlack.setStyle(Paint.Style.STROKE);
        myPaintBlack.setStrokeJoin(Paint.Join.ROUND);

        myPaintWhite = new Paint();
        myPaintWhite.setAntiAlias(true);
        myPaintWhite.setColor(Color.WHITE);
        myPaintWhite.setStrokeWidth(8);
        myPaintWhite.setStyle(Paint.Style.STROKE);
        myPaintWhite.setStrokeJoin(Paint.Join.MITER);
        myPaintWhite.setStrokeCap(Paint.Cap.SQUARE);
    }

    public void calculateCanvas(int X, int Y) { /*
        given an initial X, Y coordinate build the grid line segments and the rectangles, then assign color codes */

        Point p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13,
                p14, p15, p16, p17, p18, p19, p20;

        /* Starting horizontal line segments */
        if (Y < (mScreenHeight / 2)) {
            // A seed in the top half gets its partner line halfway down to the bottom; otherwise
            // the partner sits halfway up to the top. Example: with height 1920 and Y 600, tmp is
            // 600 + 660 = 1260. Either way mLineItem[0] lies above mLineItem[1].
            int tmp = Y + (mScreenHeight - Y) / 2;
            mLineItem[0] = new LineItem(new Point(0, Y),
                    new Point(mScreenWidth, Y));
            mLineItem[1] = new LineItem(new Point(0, tmp),
                    new Point(mScreenWidth, tmp));
        } else {
            int tmp = Y / 2;
            mLineItem[0] = new LineItem(new Point(0, tmp), new Point(
                    mScreenWidth, tmp));
            mLineItem[1] = new LineItem(new Point(0, Y), new Point(
                    mScreenWidth, Y));
        }

        /* Starting vertical line segments */
        if (X < (mScreenWidth / 2)) {
            // The same rule holds for the vertical lines, so mLineItem[2] always lies left of
            // mLineItem[3].
            int tmp = X + (mScreenWidth - X) / 2;
            mLineItem[2] = new LineItem(new Point(X, 0), new Point(X,
                    mScreenHeight));
            mLineItem[3] = new LineItem(new Point(tmp, 0), new Point(tmp,
                    mScreenHeight));
        } else {
            int tmp = X / 2;
            mLineItem[2] = new LineItem(new Point(tmp, 0), new Point(tmp,
                    mScreenHeight));
            mLineItem[3] = new LineItem(new Point(X, 0), new Point(X,
                    mScreenHeight));
        }

        /* Interior points of intersection */
        Point i1 = new Point(mLineItem[2].getPointA().x, mLineItem[0]
                .getPointA().y);
        Point i2 = new Point(mLineItem[3].getPointA().x, mLineItem[0]
                .getPointA().y);
        Point i3 = new Point(mLineItem[2].getPointA().x, mLineItem[1]
                .getPointA().y);
        Point i4 = new Point(mLineItem[3].getPointA().x, mLineItem[1]
                .getPointA().y);

        /* Add Margin */
        p1 = new Point(0, 0);
        // Each rectangle is listed A top-left, B top-right, C bottom-right, D bottom-left.
        // createPath reads only A.x, B.x, A.y and C.y.
        p2 = new Point(i1.x - MARGIN, 0);
        p3 = new Point(i1.x - MARGIN, i1.y - MARGIN);
        p4 = new Point(0, i1.y - MARGIN);
        // Square 1
        mSquareItem[0] = new SquareItem(p1, p2, p3, p4);

        /* Add Margin */
        p5 = new Point(i1.x + MARGIN, 0);
        p6 = new Point(i2.x - MARGIN, 0);
        p7 = new Point(i2.x - MARGIN, i2.y - MARGIN);
        p8 = new Point(i1.x + MARGIN, i2.y - MARGIN);
        // Square 2
        mSquareItem[1] = new SquareItem(p5, p6, p7, p8);

        /* Add Margin */
        p9 = new Point(i2.x + MARGIN, 0);
        p10 = new Point(mScreenWidth, 0);
        p11 = new Point(mScreenWidth, i2.y - MARGIN);
        p12 = new Point(i2.x + MARGIN, i2.y - MARGIN);
        // Square 3
        mSquareItem[2] = new SquareItem(p9, p10, p11, p12);

        /* Add Margin */
        p13 = new Point(0, i1.y + MARGIN);
        p14 = new Point(i1.x - MARGIN, i1.y + MARGIN);
        // i3.x equals i1.x because both come from mLineItem[2], so this cell's left and right
        // edges stay vertical.
        p15 = new Point(i3.x - MARGIN, i3.y - MARGIN);
        p16 = new Point(0, i3.y - MARGIN);
        // Square 4
        mSquareItem[3] = new SquareItem(p13, p14, p15, p16);

        /* Add Margin */
        p17 = new Point(i1.x + MARGIN, i1.y + MARGIN);
        p18 = new Point(i2.x - MARGIN, i2.y + MARGIN);
        p19 = new Point(i4.x - MARGIN, i4.y - MARGIN);
        p20 = new Point(i3.x + MARGIN, i3.y - MARGIN);
        // Square 5
        mSquareItem[4] = new SquareItem(p17, p18, p19, p20);

        /* Add Margin */
        p1 = new Point(i2.x + MARGIN, i2.y + MARGIN);
        p2 = new Point(mScreenWidth, i2.y + MARGIN);
        p3 = new Point(mScreenWidth, i4.y - MARGIN);
        p4 = new Point(i4.x + MARGIN, i4.y - MARGIN);
        // Square 6
        mSquareItem[5] = new SquareItem(p1, p2, p3, p4);

        /* Add Margin */
        p5 = new Point(0, i3.y + MARGIN);
        p6 = new Point(i3.x - MARGIN, i3.y + MARGIN);
        p7 = new Point(i3.x - MARGIN, mScreenHeight);
        p8 = new Point(0, mScreenHeight);
        // Square 7
        mSquareItem[6] = new SquareItem(p5, p6, p7, p8);

        /* Add Margin */
        p9 = new Point(i3.x + MARGIN, i3.y + MARGIN);
        p10 = new Point(i4.x - MARGIN, i4.y + MARGIN);
        p11 = new Point(i4.x - MARGIN, mScreenHeight);
        p12 = new Point(i3.x + MARGIN, mScreenHeight);
        // Square 8
        mSquareItem[7] = new SquareItem(p9, p10, p11, p12);

        /* Add Margin */
        p13 = new Point(i4.x + MARGIN, i4.y + MARGIN);
        p14 = new Point(mScreenWidth, i4.y + MARGIN);
        p15 = new Point(mScreenWidth, mScreenHeight);
        p16 = new Point(i4.x + MARGIN, mScreenHeight);
        // Square 9
        mSquareItem[8] = new SquareItem(p13, p14, p15, p16);

        // setPath also resets each square's drawn progress and PathMeasure, so the animation
        // starts from an empty hatch.
        for (int x = 0; x < 9; x++) {
            mSquareItem[x].setPath(createPath(mSquareItem[x]));
        }

        // Color paths

        Random rand;
        // Picks random indices until three different uncoloured squares get codes 1, 2 and 3.
        // Squares whose colour is already set are skipped, so no square gets two codes, and the
        // loop ends after exactly three assignments.
        int colorLoop = 1;
        int maxColorSet=1;
        while(colorLoop==1){
            rand = new Random();
            int k = rand.nextInt(9);
            if(mSquareItem[k].getColor()==0){
                mSquareItem[k].setColor(maxColorSet);
                maxColorSet++;
                if(maxColorSet==4){
                    colorLoop=0;
                }
            }
        }
        // Turns on drawing and requests a repaint; the animation only fills in the paths
        // afterwards.
        mDrawLines = true;
        invalidate();
    }

    /**
     * Builds a zigzag hatch of horizontal runs between A.x and B.x, 20 px apart, that switches
     * direction on each row. Example: with A.y 0 and C.y 50, rows are drawn at 0, 20 and 40, and
     * the loop stops when y reaches 60.
     */
    private Path createPath(SquareItem shape) {
        boolean again = true;
        int y = shape.getPointA().y;
        Path path = new Path();
        path.moveTo(shape.getPointA().x, y);

        while (again) {
            path.lineTo(shape.getPointB().x, y);
            y += 20;
            // A run already drawn at the last row is kept; only the step down past C.y is skipped.
            if(y>shape.getPointC().y){
                again=false;
            }
            else {
                path.lineTo(shape.getPointB().x, y);
                path.lineTo(shape.getPointA().x, y);
                y += 20;
                if (y > shape.getPointC().y) {
                    again = false;
                } else {
                    path.lineTo(shape.getPointA().x, y);
                }
            }
        }
        return path;
    }

    public static void setCallback(MainCallBack callback) {
        mCallback = callback;
    }

    /**
     * The handler calls this after each step so onDraw shows the longer paths.
     */
    public void restoreCanvas() {
        invalidate();
    }

    /**
     * Hides the drawing until calculateCanvas sets mDrawLines again.
     */
    public void restoreBlankCanvas() {
        mDrawLines = false;
        invalidate();
    }

    /**
     * calculateCanvas uses these as the line endpoints and as the right and bottom edges of the
     * outer rectangles.
     */
    public static void setScreenSize(int w, int h) {
        mScreenWidth = w;
        mScreenHeight = h;
    }

    /**
     * The background loop checks the flag only at the top of each pass, so at most one more
     * message can follow.
     */
    public static void setAnimateOff() {
        mAnimate = false;
    }



    /**
     * A hatch rectangle whose visible path grows from the start of its full zigzag as the
     * animation runs.
     */
    class SquareItem {
        Point pointA, pointB, pointC, pointD;
        Path path;
        Path newPath;
        PathMeasure pathMeasure;
        int colorA;
        /**
         * The path length drawn so far, in the same units as PathMeasure.getLength.
         */
        float stopPoint;
        boolean completed;

        protected SquareItem(Point pta, Point ptb, Point ptc, Point ptd) {
            pointA = pta;
            pointB = ptb;
            pointC = ptc;
            pointD = ptd;
            colorA = 0;
            stopPoint = 0;
            completed = false;
            path = new Path();
            newPath = new Path();
        }

        protected Point getPointA() {
            return pointA;
        }

        protected Point getPointB() {
            return pointB;
        }

        protected Point getPointC() {
            return pointC;
        }

        protected Point getPointD() {
            return pointD;
        }

        protected void setColor(int color){
            colorA = color;
        }

        protected int getColor(){
            return colorA;
        }

        /**
         * Replacing the path also resets progress to zero, so the new hatch animates from its
         * start.
         */
        protected void setPath(Path aPath) {
            path = aPath;
            pathMeasure = new PathMeasure(path, false);
            newPath.reset();
            stopPoint = 0;
        }

        /**
         * Each call adds 100 units, clamps the total to the full length and marks the item
         * finished. Example: for length 250 the steps are 100, 200 and 250, and the third call
         * sets completed.
         */
        protected void setNewPath() {
            stopPoint += 100;
            if (stopPoint > pathMeasure.getLength()) {
                stopPoint = pathMeasure.getLength();
                completed = true;
            }
            newPath.reset();
            // The visible prefix is rebuilt from 0 on every step. startWithMoveTo true makes the
            // segment begin at the path's first point.
            pathMeasure.getSegment(0, stopPoint, newPath, true);
        }

        protected Path getNewPath() {
            return newPath;
        }

        /**
         * Clears the completed flag so the item can be animated again.
         */
        protected void clearCompleted() {
            completed = false;
        }

        protected boolean getCompleted() {
            return completed;
        }

    }

    /**
     * A single straight grid line, animated the same way as SquareItem; its path is fixed when the
     * line is built.
     */
    class LineItem {
        Point pointA, pointB;
        Path path;
        Path newPath;
        PathMeasure pathMeasure;
        float stopPoint;
        boolean completed;

        protected LineItem(Point pta, Point ptb) {
            pointA = pta;
            pointB = ptb;
            path = new Path();
            newPath = new Path();
            path.moveTo(pta.x, pta.y);
            path.lineTo(ptb.x, ptb.y);
            // Because the line is straight, its measured length is the screen width or height. A
            // 1080 px line finishes on the eleventh step.
            pathMeasure = new PathMeasure(path, false);
            stopPoint = 0;
            completed = false;
        }

        protected Point getPointA() {
            return pointA;
        }

        protected Point getPointB() {
            return pointB;
        }

        protected void setNewPath() {
            stopPoint += 100;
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

        protected boolean getCompleted() {
            return completed;
        }

        protected void clearCompleted() {
            completed = false;
        }
    }

    /**
     * Being a static nested class, the task reaches only static members; that is how it uses
     * mAnimate, mStage and mHandler.
     */
    private static class animationCycle extends AsyncTask<String, Void, String> {

        String inputKey = "animationCycle";

        protected void onPreExecute() {

        }

        /**
         * Resets the shared state on the worker thread. Each pass sleeps, then posts one message
         * for the current stage; mStage is updated only by the handler on the UI thread.
         */
        protected String doInBackground(String... params) {
            mAnimate = true;
            mStage = 1;

            while (mAnimate) {


                if (mStage == 1) {
                    try {
                        Thread.sleep(50);
                        Message msg = new Message();
                        msg.arg1 = REFRESH_LINE_1;
                        mHandler.sendMessage(msg);

                    } catch (InterruptedException e) {
                        // An interrupted sleep is logged and the loop simply goes round again
                        // while mAnimate is still true.
                        MainActivity.outputLogEntry(inputKey, e.getMessage());
                    }
                }
                if (mStage == 2) {
                    try {
                        Thread.sleep(50);
                        Message msg = new Message();
                        msg.arg1 = REFRESH_LINE_3;
                        mHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        MainActivity.outputLogEntry(inputKey, e.getMessage());
                    }
                }
                if (mStage == 3) {
                    try {
                        Thread.sleep(50);
                        Message msg = new Message();
                        msg.arg1 = REFRESH_LINE_2;
                        mHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        MainActivity.outputLogEntry(inputKey, e.getMessage());
                    }
                }
                if (mStage == 4) {
                    try {
                        Thread.sleep(50);
                        Message msg = new Message();
                        msg.arg1 = REFRESH_LINE_4;
                        mHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        MainActivity.outputLogEntry(inputKey, e.getMessage());
                    }
                }
                // Once all four lines are finished, every square advances together on each
                // message, and the pauses are longer, at 100 ms.
                if (mStage > 4) {
                    try {
                        Thread.sleep(100);
                        Message msg = new Message();
                        msg.arg1 = REFRESH_SQUARE;
                        mHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        MainActivity.outputLogEntry(inputKey, e.getMessage());
                    }
                }

            }
            return null;
        }

        protected void onPostExecute(String result) {

        }
    }

}
