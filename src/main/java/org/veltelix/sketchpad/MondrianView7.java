/*
 * Draws an animated Mondrian-style grid: a random point in the screen's central band fixes two
 * horizontal and two vertical lines, and these split the screen into nine rectangles inset from
 * the lines, three of which get a colour code at random. A background AsyncTask loop sleeps and
 * posts messages to the static Handler on the UI thread, and each message grows one line's or
 * every square's visible path by 100 pixels and invalidates the view. onDraw strokes those partial
 * paths. The handler derives a stage from how many lines are complete, and that stage tells the
 * loop which line to grow next. The loop ends once all nine squares are complete. setScreenSize
 * must run before onScreenDraw, because calculateCanvas reads the static screen size.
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

// Line animation algorithm
public class MondrianView7 extends View {

    private static final String TAG = "MondrianView7";

    /**
     * Gap kept between each square edge and a grid line, on both sides of the line; a vertical
     * line at x=300 gives square 0 a right edge at 240 and square 1 a left edge at 360, which
     * leaves room for the 80-pixel line stroke.
     */
    private static final int MARGIN = 60;

    /**
     * Message codes carried in Message.arg1; handleMessage switches on them, and the background
     * loop picks one from the current stage.
     */
    private static final int REFRESH_LINE_1 = 100;
    private static final int REFRESH_LINE_2 = 101;
    private static final int REFRESH_LINE_3 = 102;
    private static final int REFRESH_LINE_4 = 103;
    private static final int REFRESH_SQUARE = 104;

    /**
     * Gates onDraw so nothing is drawn before calculateCanvas has filled both item arrays;
     * restoreBlankCanvas clears it.
     */
    private boolean mDrawLines = false;

    MondrianView7.animationCycle mTask;

    private float gXTouch;
    private float gYTouch;

    /**
     * Static so the static animationCycle can poll it; the loop sets it true, and it is cleared by
     * the handler when every square completes, or by setAnimateOff.
     */
    private static boolean mAnimate = false;
    /**
     * Written on the UI thread as 1 plus the number of completed lines (1 to 5) and read by the
     * background loop to choose the next message.
     */
    private static int mStage;

    /**
     * Static, so constructing another view replaces it and the running loop then posts to the
     * newest view's handler.
     */
    static Handler mHandler;

    private Paint myPaintYellow;
    private Paint myPaintRed;
    private Paint myPaintBlue;
    private Paint myPaintBlack;
    private Paint myPaintWhite;

    /**
     * Filled by calculateCanvas: 0 upper horizontal, 1 lower horizontal, 2 left vertical, 3 right
     * vertical.
     */
    private LineItem[] mLineItem;
    /**
     * Row-major 3x3 grid, 0 at top left through 8 at bottom right, built by calculateCanvas.
     */
    private SquareItem[] mSquareItem;

    private static int mScreenWidth;
    private static int mScreenHeight;

    private static MainCallBack mCallback;

    /**
     * Builds the paints and empty item arrays and creates the handler on the constructing thread's
     * looper; the array slots stay null until calculateCanvas runs.
     */
    public MondrianView7(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set up the paints to be used
        setupParameters();

        // Now set up the items required for animated display
        mLineItem = new LineItem[4];
        mSquareItem = new SquareItem[9];

        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A replaced view's last refresh can come before this view's own onScreenDraw.
                if (mLineItem[0] == null) return;
                boolean gCompleted = true;
                // Each line code grows a single line, while REFRESH_SQUARE grows all nine squares
                // in the same step.
                switch (msg.arg1) {
                    case REFRESH_LINE_1:
                        mLineItem[0].setNewPath();
                        restoreCanvas();
                        break;
                    case REFRESH_LINE_2:
                        mLineItem[1].setNewPath();
                        restoreCanvas();
                        break;
                    case REFRESH_LINE_3:
                        mLineItem[2].setNewPath();
                        restoreCanvas();
                        break;
                    case REFRESH_LINE_4:
                        mLineItem[3].setNewPath();
                        restoreCanvas();
                        break;
                    case REFRESH_SQUARE:
                        for (int i = 0; i < 9; i++)
                            mSquareItem[i].setNewPath();
                        restoreCanvas();
                        break;
                }

                // Update the stage marker
                int nStage = 1;
                for (int i = 0; i < 4; i++) {
                    if (mLineItem[i].getCompleted()) ++nStage;
                }
                mStage = nStage;

                // Check animation is completed
                for (int i = 0; i < 9; i++) {
                    // Squares grow together but their paths differ in length, so the longest
                    // zig-zag decides when the animation ends.
                    if (!mSquareItem[i].getCompleted()) {
                        gCompleted = false;
                        break;
                    }
                }
                if (gCompleted) mAnimate = false;
            }
        };
    }

    /**
     * Picks a point at least a sixth of the size in from each edge; for width 1080 the margin is
     * 180 and nextInt(720) gives x in 180..899. A width or height of 0 makes nextInt throw, and
     * the method returns false whatever happens.
     */
    public boolean onScreenDraw(int width, int height) {
        // This method sets up a random point on screen for use with the
        // calculateCanvas method below.
        int gMarginWidth = width / 6;
        int gMarginHeight = height / 6;
        gXTouch = gMarginWidth + new Random().nextInt(width - (gMarginWidth * 2));
        gYTouch = gMarginHeight + new Random().nextInt(height - (gMarginHeight * 2));

        // Now calculate the canvas for random point gXTouch, gYTouch
        calculateCanvas((int) gXTouch, (int) gYTouch);

        // Reset completed flags for Line items as animation not yet commenced
        for (int i = 0; i < 4; i++) mLineItem[i].clearCompleted();

        // Reset completed flags for Square items as animation not yet commenced
        for (int i = 0; i < 9; i++) mSquareItem[i].clearCompleted();

        //Start animation
        mTask = new MondrianView7.animationCycle();
        // The thread-pool executor keeps this endless loop from holding up other AsyncTasks queued
        // on the default serial executor.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return false;
    }

    /**
     * True from the moment the background loop starts until the handler or setAnimateOff clears
     * the flag.
     */
    public boolean checkAnimation() {
        return mAnimate;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mDrawLines) {
            Path gTemp;
            // Draw the grid lines
            canvas.drawPath(mLineItem[0].getNewPath(), myPaintRed);
            canvas.drawPath(mLineItem[2].getNewPath(), myPaintRed);
            canvas.drawPath(mLineItem[1].getNewPath(), myPaintBlue);
            canvas.drawPath(mLineItem[3].getNewPath(), myPaintBlue);
            for (int i = 0; i < 9; i++) {
                gTemp = mSquareItem[i].getNewPath();
                switch (mSquareItem[i].getColor()) {
                    case 1: canvas.drawPath(gTemp, myPaintWhite); break;
                    case 2: canvas.drawPath(gTemp, myPaintYellow); break;
                    case 3: canvas.drawPath(gTemp, myPaintYellow); break;
                    default: canvas.drawPath(gTemp, myPaintYellow);
                }
            }
        }
    }

    /**
     * Lines use 80-pixel strokes; square paths use 8-pixel strokes, so their 20-pixel zig-zag rows
     * show as separate hatching.
     */
    private void setupParameters() {
        // Initialise the paint to be used for drawing patterns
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
        myPaintBlue.setStrokeWidth(80);
        myPaintBlue.setStyle(Paint.Style.STROKE);
        myPaintBlue.setStrokeJoin(Paint.Join.ROUND);
        myPaintBlue.setStrokeCap(Paint.Cap.SQUARE);

        myPaintRed = new Paint();
        myPaintRed.setAntiAlias(true);
        myPaintRed.setColor(Color.RED);
        myPaintRed.setStrokeWidth(80);
        myPaintRed.setStyle(Paint.Style.STROKE);
        myPaintRed.setStrokeJoin(Paint.Join.MITER);
        myPaintRed.setStrokeCap(Paint.Cap.SQUARE);

        myPaintBlack = new Paint();
        myPaintBlack.setAntiAlias(true);
        myPaintBlack.setColor(Color.BLACK);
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

    /**
     * Reads the static screen size, not the onScreenDraw arguments. Each second line lies halfway
     * toward the farther edge: with height 1920 and Yco 600, Yco2 is 1320/2+600 = 1260, and with
     * Yco 1400, Yco2 is 700. Index 0 therefore holds the upper line, and index 2 the left one.
     */
    public void calculateCanvas(int Xco, int Yco) {
        int Xco2;
        int Yco2;

        // Step 1 - Draw lines in two groups through gXTouch and gYTouch

        if (Yco < (mScreenHeight / 2)) {
            Yco2 = ((mScreenHeight - Yco) / 2) + Yco;
            // Store Line details in array
            mLineItem[0] = new LineItem(new Point(0, Yco), new Point(mScreenWidth, Yco));
            mLineItem[1] = new LineItem(new Point(0, Yco2), new Point(mScreenWidth, Yco2));
        } else {
            Yco2 = (Yco / 2);
            // Store Line details in array
            mLineItem[0] = new LineItem(new Point(0, Yco2), new Point(mScreenWidth, Yco2));
            mLineItem[1] = new LineItem(new Point(0, Yco), new Point(mScreenWidth, Yco));
        }
        if (Xco < (mScreenWidth / 2)) {
            Xco2 = ((mScreenWidth - Xco) / 2) + Xco;

            // Store Line details in array
            mLineItem[2] = new LineItem(new Point(Xco, 0), new Point(Xco, mScreenHeight));
            mLineItem[3] = new LineItem(new Point(Xco2, 0), new Point(Xco2, mScreenHeight));
        } else {
            Xco2 = (Xco / 2);
            // Store Line details in array
            mLineItem[2] = new LineItem(new Point(Xco2, 0), new Point(Xco2, mScreenHeight));
            mLineItem[3] = new LineItem(new Point(Xco, 0), new Point(Xco, mScreenHeight));
        }

        // Step 2
        // Now calculate corner points of squares
        // Following procedure to build 9 SQUARE regions of the art works

        //       Draw rectangle ABCD.
        //                                 A       B
        //                                 +-------+
        //                                 |       |
        //                                 |       |
        //                                 |       |
        //                                 +-------+
        //                                 D       C

        int counter;

        // First calculate the actual crossing point coordinates
        // as Point(Xco, Yco), Point(Xco2, Yco) ,
        //    Point(Xco, Yco2), Point(Xco2, Yco2) .. but ensuring A to D
        // move from top left, top right, bottom right, bottom left ...

        Point gTopLeft = new Point (mLineItem[2].getPointA().x, mLineItem[0].getPointA().y);
        Point gTopRight = new Point(mLineItem[3].getPointA().x, mLineItem[0].getPointA().y);
        Point gBottomLeft = new Point(mLineItem[2].getPointA().x, mLineItem[1].getPointA().y);
        Point gBottomRight = new Point(mLineItem[3].getPointA().x, mLineItem[1].getPointA().y);

        //  Now calculate 9 squares corner coordinates from lines through gXTouch and gYTouch

        // Square 0:
        Point A = new Point(0, 0);
        Point B = new Point(gTopLeft.x - MARGIN, 0);
        Point C = new Point(gTopLeft.x - MARGIN, gTopLeft.y - MARGIN);
        Point D = new Point(0, gTopLeft.y - MARGIN);
        mSquareItem[0] = new SquareItem(A, B, C, D);

        // Square 1:
        Point E = new Point(gTopLeft.x + MARGIN, 0);
        Point F = new Point(gTopRight.x - MARGIN, 0);
        Point G = new Point(gTopRight.x - MARGIN, gTopRight.y - MARGIN);
        Point H = new Point(gTopLeft.x + MARGIN, gTopRight.y - MARGIN);
        mSquareItem[1] = new SquareItem(E, F, G, H);

        // Square 2:
        Point J = new Point(gTopRight.x + MARGIN, 0);
        Point K = new Point(mScreenWidth, 0);
        Point L = new Point(mScreenWidth, gTopRight.y - MARGIN);
        Point M = new Point(gTopRight.x + MARGIN, gTopRight.y - MARGIN);
        mSquareItem[2] = new SquareItem(J, K, L, M);

        // Square 3:
        Point N = new Point(0, gTopLeft.y + MARGIN);
        Point P = new Point(gTopLeft.x - MARGIN, gTopLeft.y + MARGIN);
        Point Q = new Point(gBottomLeft.x - MARGIN, gBottomLeft.y - MARGIN);
        Point R = new Point(0, gBottomLeft.y - MARGIN);
        mSquareItem[3] = new SquareItem(N, P, Q, R);


        // Square 4:
        Point S = new Point(gTopLeft.x + MARGIN, gTopLeft.y + MARGIN);
        Point T = new Point(gTopRight.x - MARGIN, gTopRight.y + MARGIN);
        Point U = new Point(gBottomRight.x - MARGIN, gBottomRight.y - MARGIN);
        Point V = new Point(gBottomLeft.x + MARGIN, gBottomLeft.y - MARGIN);
        mSquareItem[4] = new SquareItem(S, T, U, V);

        // Square 5:
        Point W = new Point(gTopRight.x + MARGIN, gTopRight.y + MARGIN);
        Point X = new Point(mScreenWidth, gTopRight.y + MARGIN);
        Point Y = new Point(mScreenWidth, gBottomRight.y - MARGIN);
        Point Z = new Point(gBottomRight.x + MARGIN, gBottomRight.y - MARGIN);
        mSquareItem[5] = new SquareItem(W, X, Y, Z);

        // Square 6:
        Point A1 = new Point(0, gBottomLeft.y + MARGIN);
        Point B1 = new Point(gBottomLeft.x - MARGIN, gBottomLeft.y + MARGIN);
        Point C1 = new Point(gBottomLeft.x - MARGIN, mScreenHeight);
        Point D1 = new Point(0, mScreenHeight);
        mSquareItem[6] = new SquareItem(A1, B1, C1, D1);

        // Square 7:
        Point E1 = new Point(gBottomLeft.x + MARGIN, gBottomLeft.y + MARGIN);
        Point F1 = new Point(gBottomRight.x - MARGIN, gBottomRight.y + MARGIN);
        Point G1 = new Point(gBottomRight.x - MARGIN, mScreenHeight);
        Point H1= new Point(gBottomLeft.x + MARGIN, mScreenHeight);
        mSquareItem[7]=new SquareItem(E1, F1, G1, H1);

        // Square 8:
        Point J1 = new Point(gBottomRight.x + MARGIN, gBottomRight.y + MARGIN);
        Point K1 = new Point(mScreenWidth, gBottomRight.y + MARGIN);
        Point L1 = new Point(mScreenWidth, mScreenHeight);
        Point M1 = new Point(gBottomRight.x + MARGIN, mScreenHeight);
        mSquareItem[8]=new SquareItem(J1, K1, L1, M1);

        // Now Generate two Path for each square in order to animate them effectively
        for (counter = 0; counter < 9; counter++) {
            // Use this path for setting up the Color Animation
            mSquareItem[counter].setPath(createPath(mSquareItem[counter]));
        }

        // Now start with assigning a color to each Square item
        int nFindItem = 1;
        // Set initial color zone
        int gColor = 1;
        // Draws random indices until three distinct squares that still hold 0 receive codes 1, 2
        // and 3; the nine squares are newly built with colour 0, so this ends.
        while (nFindItem != 0) {
            int gRandCount = new Random().nextInt(9);
            if (mSquareItem[gRandCount].getColor() == 0) {
                // Set the color for this square item in the array
                mSquareItem[gRandCount].setColor(gColor);
                // Check all required colors set and if so break out of
                // this loop
                if (gColor == 3) {
                    nFindItem = 0;
                } else {
                    // Increase color zone ...
                    ++gColor;
                }
            }
        }

        // Step 3 - Now draw grid diagram as per above
        mDrawLines = true;

        // Now update the canvas with the lines and color draw
        invalidate();
    }

    /**
     * Traces the rectangle in 20-pixel rows, alternating left-to-right and right-to-left. For
     * A=(0,0), B.x=240 and C.y=45 it goes (0,0) to (240,0) to (240,20) to (0,20) to (0,40) to
     * (240,40) and stops, because the next row, 60, passes C.y. If C.y lies above A.y, only the
     * top stroke is made.
     */
    private Path createPath(MondrianView7.SquareItem gSquare) {
        boolean nloop = true;
        Path gPath = new Path();
        float gX = gSquare.getPointA().x;   // Start position of new Path
        float gY = gSquare.getPointA().y;   // Start position of new Path
        gPath.moveTo(gX, gY);

        // Zig-zag across the square in 20 pixel steps down to point C
        do {
            gX = gSquare.getPointB().x;
            gPath.lineTo(gX, gY);
            gY += 20;
            if (gY > gSquare.getPointC().y) {
                nloop = false;
            } else {
                gX = gSquare.getPointB().x;
                gPath.lineTo(gX, gY);
                gX = gSquare.getPointA().x;
                gPath.lineTo(gX, gY);
                gY += 20;
                if (gY > gSquare.getPointC().y) {
                    nloop = false;
                } else {
                    gX = gSquare.getPointA().x;
                    gPath.lineTo(gX, gY);
                }
            }
        } while (nloop);

        return gPath;
    }

    /**
     * Stored in a static field, shared by all instances.
     */
    public static void setCallback(MainCallBack callback) {
        mCallback = callback;
    }

    /**
     * Static and shared by all instances; calculateCanvas reads these values to place lines and
     * squares.
     */
    public static void setScreenSize(int tWidth, int tHeight) {
        mScreenWidth = tWidth;
        mScreenHeight = tHeight;
    }

    /**
     * Invoked by the handler on the UI thread after each growth step.
     */
    public void restoreCanvas() {
        invalidate();
    }

    /**
     * Only hides the drawing; the items and their progress are kept.
     */
    public void restoreBlankCanvas() {
        mDrawLines = false;
        invalidate();
    }

    /**
     * The loop stops at its next check of the flag; messages already queued still run.
     */
    public static void setAnimateOff() {
        mAnimate = false;
    }

    /**
     * Holds a full straight path and the growing prefix that onDraw strokes.
     */
    class LineItem {
        Point pointA;
        Point pointB;
        Path path;
        Path newPath;
        PathMeasure pathMeasure;
        float stopPoint;
        boolean completed;

        // Store line points
        protected LineItem (Point A, Point B) {
            this.pointA = A;
            this.pointB = B;
            // Set up path based on the above two points
            path = new Path();
            newPath = new Path();
            path.moveTo(pointA.x,pointA.y);
            path.lineTo(pointB.x,pointB.y);
            // Now obtain a handle on the path for PathMeasure
            pathMeasure = new PathMeasure(path, false);
            // Initialise point at 1st coordinate
            stopPoint = 0;
            completed = false;
        }

        protected Point getPointA() {
            return pointA;
        }

        protected Point getPointB() {
            return pointB;
        }

        /**
         * Adds 100 pixels per call and clamps at the path's length. A 1080-pixel line completes on
         * its 11th call, about 0.55 s at 50 ms per message. Clamping keeps any extra calls at the
         * full line, which matters because the loop can send one more message after the stage has
         * changed.
         */
        protected void setNewPath() {
            // Increment  getSegment each time by 100
            stopPoint = stopPoint + 100;
            if (stopPoint > pathMeasure.getLength()) {
                // Set stopPoint to end of the path
                stopPoint = pathMeasure.getLength();
                // Mark this item as completed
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

        /**
         * Clears the completed flag.
         */
        protected void clearCompleted() {
            completed = false;
        }

    }

    /**
     * Holds corner points, a colour code (0 means unassigned), and a zig-zag path with its growing
     * prefix.
     */
    class SquareItem {
        Point pointA;
        Point pointB;
        Point pointC;
        Point pointD;
        int colorA;
        Path path;
        Path newPath;
        PathMeasure pathMeasure;
        float stopPoint;
        boolean completed;

        // Store square corner points
        protected SquareItem (Point A, Point B, Point C, Point D) {
            this.pointA = A;
            this.pointB = B;
            this.pointC = C;
            this.pointD = D;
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

        // Set color of the square
        protected void setColor(int color) {
            colorA = color;
        }

        // Get color of this square
        protected int getColor() {
            return colorA;
        }

        /**
         * Must run before setNewPath, since pathMeasure is null until then; it also restarts
         * progress at 0.
         */
        protected void setPath(Path gPath) {
            path = gPath;
            pathMeasure = new PathMeasure(path, false);
            newPath.reset();
            stopPoint = 0;
        }

        /**
         * Same 100-pixel growth and clamping as LineItem.setNewPath, applied to the zig-zag path.
         */
        protected void setNewPath(){
            // Increment  getSegment each time by 100
            stopPoint = stopPoint + 100;
            if (stopPoint > pathMeasure.getLength()) {
                // Set stopPoint to end of the path
                stopPoint = pathMeasure.getLength();
                // Mark this item as completed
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

    /**
     * Static nested class, so it holds no view reference and works only through the static
     * mAnimate, mStage and mHandler.
     */
    private static class animationCycle extends AsyncTask<String, Void, String> {
        String inputKey = "animationCycle";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            mAnimate = true;
            mStage = 1;
            // Line steps sleep 50 ms and square steps 100 ms before posting. mStage changes on the
            // UI thread, so a single pass can hit more than one branch.
            while (mAnimate) {
                if (mStage == 1) {
                    try {
                        Thread.sleep(50);
                        Message gMessage = new Message();
                        gMessage.arg1 = REFRESH_LINE_1;
                        mHandler.sendMessage(gMessage);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop keeps running until mAnimate is
                        // false.
                        MainActivity.outputLogEntry(inputKey, e.getMessage());
                    }
                }
                if (mStage == 2) {
                    try {
                        Thread.sleep(50);
                        Message gMessage = new Message();
                        gMessage.arg1 = REFRESH_LINE_3;
                        mHandler.sendMessage(gMessage);
                    } catch (InterruptedException e) {
                        MainActivity.outputLogEntry(inputKey, e.getMessage());
                    }
                }
                if (mStage == 3) {
                    try {
                        Thread.sleep(50);
                        Message gMessage = new Message();
                        gMessage.arg1 = REFRESH_LINE_2;
                        mHandler.sendMessage(gMessage);
                    } catch (InterruptedException e) {
                        MainActivity.outputLogEntry(inputKey, e.getMessage());
                    }
                }
                if (mStage == 4) {
                    try {
                        Thread.sleep(50);
                        Message gMessage = new Message();
                        gMessage.arg1 = REFRESH_LINE_4;
                        mHandler.sendMessage(gMessage);
                    } catch (InterruptedException e) {
                        MainActivity.outputLogEntry(inputKey, e.getMessage());
                    }
                }
                if (mStage > 4) {
                    try {
                        Thread.sleep(100);
                        Message gMessage = new Message();
                        gMessage.arg1 = REFRESH_SQUARE;
                        mHandler.sendMessage(gMessage);
                    } catch (InterruptedException e) {
                        MainActivity.outputLogEntry(inputKey, e.getMessage());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
