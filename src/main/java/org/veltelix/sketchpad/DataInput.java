package org.veltelix.sketchpad;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;


/**
 * Background service that adds one new screen and loads its images from numbered PNG files in the
 * directory named by the image-directory parameter.
 */
public class DataInput extends IntentService {

	private static final String TAG = "DataInput";
	/**
	 * Static, so it is shared across instances. It is set in onCreate before any intent is
	 * handled.
	 */
	private static ContentResolver mContentResolver;
	private static String mImageDirName;
	
	private String mScreenName;
	private String mNewScreenId;
	private int mMaxScreenNo;

	//Constructor Call
	public DataInput() {
		 
		super("DataInput");
		
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A service killed with loads left is restarted with those intents, never a null one.
        return START_REDELIVER_INTENT;
     }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mContentResolver = getApplicationContext().getContentResolver();
		mImageDirName = getParameter(DataContentProvider.P_IMAGE_FILE_DIRECTORY);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
        // The screen name comes from the "name" extra of the intent being handled, so each queued
        // load inserts its own name. Missing extras throw here.
        mScreenName = intent.getExtras().getString("name");

		if (getApplication() != null) {
			handleInput();
		}
		// IntentService stops the service itself once the last queued intent is handled.
    }


	protected void handleInput() {

        processScreen();
        String inputImagesDir = getParameter(DataContentProvider.P_IMAGE_FILE_DIRECTORY);

		//  Read the input files directory, looking for ".png"- suffixed files.
		//  Load them into the table.
        String imageFileBase = DataContentProvider.P_IMAGE_BASE;

        // Files are read as "spa0001.png", "spa0002.png" and so on. The first missing number ends
        // the scan, so after 2 files k is 3 and is decremented to 2.
        int k=1;
        boolean loop = true;
        while (loop){
            String imageNo = String.format("%04d",k);
            String inputFileName = imageFileBase+imageNo+".png";
            // The directory parameter is joined by plain concatenation, so it must end with a path
            // separator.
            String fullFileName = inputImagesDir + inputFileName;
			File fn = new File(fullFileName);
			if (!fn.exists()){   // no more files to process.
			    // k is decremented to the count of files actually loaded. When that is 0, the
			    // screen row inserted by processScreen is removed again.
			    if(--k == 0){ // if there are no files abort and drop screens entry.
                    outputLogEntry("handleInput",String.format(getString(R.string.error26),inputFileName));
                    dropScreenEntries();
                }else{  // No more files, exit the loop.
                    String[] whereArgs = {mNewScreenId};
                    ContentValues cv = new ContentValues();
                    cv.put(DataContentProvider.C_NO_IMAGES,k);
                    mContentResolver.update(DataContentProvider.SCREEN_CONTENT_URI, cv, DataContentProvider.C_SCREEN_ID + " = ? ", whereArgs);
                }
                loop = false;
            }else  // This file exists, process it.
			    if(processImage(fullFileName, imageNo) > 0) // processImage
                    k++;     // If it writes to the database, continue to loop.
                else{
                    loop = false; // stop if it doesn't, keeping the count of the images stored.
                    ContentValues cv = new ContentValues();
                    cv.put(DataContentProvider.C_NO_IMAGES,--k);
                    mContentResolver.update(DataContentProvider.SCREEN_CONTENT_URI, cv, DataContentProvider.C_SCREEN_ID + " = ? ", new String[]{mNewScreenId});
                }
		} //while loop
		outputLogEntry("handleInput", String.format(getString(R.string.message15),k));
	}


	// Increment the highest screen id by 1 and insert the entry for that new screen.
	private void processScreen(){

		Cursor cursor = mContentResolver.query(DataContentProvider.MAX_SCREEN_CONTENT_URI, null, null, null, null);
		int maxScreenNo = 0;

        if (cursor != null){
            // The cursor holds a single max() row. On an empty table it is NULL, which getInt
            // reads as 0, so the first screen id becomes "1".
            while(cursor.moveToNext()){
                maxScreenNo = cursor.getInt(0);
            }
            cursor.close();
        }

        mNewScreenId = Integer.toString(maxScreenNo + 1);

        ContentValues cv = new ContentValues();
        cv.put(DataContentProvider.C_SCREEN_ID, mNewScreenId);
        cv.put(DataContentProvider.C_SCREEN_NAME, mScreenName);
        cv.put(DataContentProvider.C_DISPLAY_ID, DataContentProvider.P_DISPLAY_1);
        cv.put(DataContentProvider.C_NO_IMAGES,0);
        mContentResolver.insert(DataContentProvider.SCREEN_CONTENT_URI, cv);
	}

	private int processImage(String fileName, String imageId){

	    //  Read the image file into a byte array and store it.
        Bitmap bitmap;
        final byte[] inByteArray;
        ByteArrayOutputStream baos;
        ContentValues vals;
        int retVal = 0;

        String process = getString(R.string.inputImages);
        try{
            // decodeFile returns null for an unreadable file. The compress call then throws, and
            // the catch returns 0.
            bitmap = BitmapFactory.decodeFile(new File(fileName).getAbsolutePath());
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            inByteArray = baos.toByteArray();
            vals = new ContentValues();
            vals.put(DataContentProvider.C_SCREEN_ID,mNewScreenId);
            vals.put(DataContentProvider.C_IMAGE_ID,imageId);
            vals.put(DataContentProvider.C_IMAGE, inByteArray);
            mContentResolver.insert(DataContentProvider.IMAGE_CONTENT_URI,vals);
            vals.clear();
            retVal = 1;
        }catch (Exception ex){
            outputLogEntry(process,
                    String.format(getString(R.string.error25),ex.getMessage()));
        }
        return retVal;
	}

	private void dropScreenEntries(){
        // Delete from image first, then from screen.
        String[] whereArgs = {mNewScreenId};
        mContentResolver.delete(DataContentProvider.IMAGE_CONTENT_URI,DataContentProvider.C_SCREEN_ID + " = ? ", whereArgs);
        mContentResolver.delete(DataContentProvider.SCREEN_CONTENT_URI,DataContentProvider.C_SCREEN_ID + " = ? ", whereArgs);
    }

    private void outputLogEntry(String process, String message){

        ContentResolver contentResolver = getContentResolver();

        final SimpleDateFormat format;
        final Calendar localCalendar = Calendar.getInstance();
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String displayDate = format.format(localCalendar.getTime());

        // Write input record to initialisation log.
        ContentValues logVals = new ContentValues();
        logVals.put(DataContentProvider.C_PROCESS, process);
        logVals.put(DataContentProvider.C_MESSAGE, message);
        logVals.put(DataContentProvider.C_DATE_CREATED, displayDate);
        contentResolver.insert(DataContentProvider.LOG_CONTENT_URI, logVals);
    }

    private String getParameter(int parameterId){

        final String[] projection = new String[]{
            DataContentProvider.C_PARAMETER_ID,
            DataContentProvider.C_PARAMETER_VALUE};
        // The integer id is concatenated straight into the where clause rather than bound as an
        // argument. If several rows match, the last one wins, and null is returned when none do.
        String where = DataContentProvider.C_PARAMETER_ID + " = " + parameterId;

        String returnValue = null;
        Cursor paramCursor = mContentResolver.query(DataContentProvider.PARAM_CONTENT_URI, projection, where, null, null);

        if (paramCursor != null){
            while (paramCursor.moveToNext()){
                returnValue = paramCursor.getString(1);
            }
            paramCursor.close();
        }
        return returnValue;
    }

}
