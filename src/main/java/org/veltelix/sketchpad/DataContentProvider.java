/*
 * Serves four SQLite tables (screens, images, errorLog and params) to clients through content
 * URIs. Each query, insert, update and delete is routed by its UriMatcher code to a per-table
 * helper that works on the DbHelper database. The database is built lazily: the first
 * getReadableDatabase or getWritableDatabase call makes DbHelper.onCreate create the tables and
 * call populateTables. That step parses the app's parameters and screens string arrays, loads each
 * screen's numbered drawables as PNG blobs, and logs a summary row. Screens and images are linked
 * only by their shared text screenId column.
 */
package org.veltelix.sketchpad;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DataContentProvider extends ContentProvider {

    public  static final String LOG_TABLE = "errorLog";
    public  static final String PARAM_TABLE = "params";
    
    // Used for getting parameters from the Application resources file.
    protected final static int P_INP_EVENTS_FILE=2;
    protected final static int P_INP_EVENTS_REF_FILE=3;
    protected final static int P_OUT_FILE=4;
    protected final static int P_INPUT_EVENT_DATE=5;
    protected final static int P_SCREEN_NO=6;
    protected final static int P_INPUT_FILE_DIRECTORY=7;
    protected final static int P_IMAGE_FILE_DIRECTORY=8;
    protected final static int P_DIRECTORY=1;
    /**
     * populateTables stores "|" under this id after loading the parameters array, so readers can
     * fetch the separator like any other parameter.
     */
    protected final static int P_SEPARATOR=11;

    /**
     * File name prefix for imported images: DataInput looks for spa0001.png, spa0002.png and so on
     * in the image directory parameter.
     */
    public static final String P_IMAGE_BASE = "spa";
    /**
     * Display id that DataInput writes into the displayId column of each screen row it creates.
     */
    public static final String P_DISPLAY_1 = "1";

    private static final String AUTHORITY = "content://org.veltelix.sketchpad/DataContentProvider";
    private static final String TAG = "DataContentProvider";
    private static final String DATABASE_NAME = "sketchpad";
    /**
     * Raising this number makes DbHelper.onUpgrade drop and rebuild every table from the resource
     * arrays on the next open.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String SCREEN_TABLE = "screens";
    private static final String IMAGE_TABLE = "images";


    // For identifying the various URIs passed by clients.
    private static final int MAXSCREENS = 2;
    /**
     * Codes returned by the UriMatcher for each path; an unmatched URI gives UriMatcher.NO_MATCH
     * and falls to the default branch of each switch.
     */
    private static final int SCREENS = 3;
    private static final int IMAGES = 4;
    private static final int ERRORLOG = 5;
    private static final int PARAMS = 6;

    final static String C_ID="_Id";
    /**
     * screenId is text in both screens and images and is the only link between them, so the images
     * for screen "2" carry screenId "2".
     */
    final static String C_SCREEN_ID="screenId";
    final static String C_SCREEN_NAME="screenName";
    final static String C_DISPLAY_ID="displayId";
    final static String C_NO_IMAGES="noImages";
    final static String C_DEL_FLAG="delFlag";
    final static String C_DISPLAY_TYPE_FLAG="dispTypeFlag";
    /**
     * Image ids are zero-padded four-digit text such as "0001", set by both image loaders.
     */
    final static String C_IMAGE_ID="imageId";
    final static String C_IMAGE="image";

	/**
	 * Every table uses this "_id" column as its autoincrement primary key, and the insert methods
	 * append its value to the URIs they return.
	 */
	static final String C_LOG_ID="_id";
	static final String C_DATE_CREATED="dateCreated";
	static final String C_PROCESS="process";
	static final String C_MESSAGE="message";


	static final public String C_PARAMETER_ID="parameterId";
	static final public String C_PARAMETER_VALUE="parameterValue";
	static final public String C_PARAMETER_DESC="parameterDesc";


    private static final String LOG_TABLE_CREATE = "create table "
        + LOG_TABLE + " (" + C_LOG_ID
        + " integer primary key autoincrement, "
        + C_PROCESS + " text, "
        + C_MESSAGE + " text, "
        + C_DATE_CREATED + " text );";

    private static final String PARAM_TABLE_CREATE = "create table "
        + PARAM_TABLE + " (" + C_LOG_ID
        + " integer primary key autoincrement, "
        + C_PARAMETER_ID + " integer, "
        + C_PARAMETER_VALUE + " text, "
        + C_PARAMETER_DESC + " text );";



    /**
     * No column apart from _id is unique, so two rows with the same screenId can coexist;
     * DataInput picks a new id as getMaxScreens plus one.
     */
    private static final String SCREEN_TABLE_CREATE = "create table "
        + SCREEN_TABLE + " (" + C_LOG_ID
        + " integer primary key autoincrement, "
        + C_SCREEN_ID + " text, "
        + C_SCREEN_NAME + " text, "
        + C_NO_IMAGES + " integer, "
        + C_DISPLAY_ID + " text, "
        + C_DEL_FLAG + " integer, "
        + C_DISPLAY_TYPE_FLAG + " integer)";


    /**
     * The image column holds PNG-encoded bytes, written both by processImage here and by
     * DataInput.
     */
    private static final String IMAGE_TABLE_CREATE = "create table "
        + IMAGE_TABLE + " (" + C_LOG_ID
        + " integer primary key autoincrement, "
        + C_SCREEN_ID + " text, "
        + C_IMAGE_ID + " text, "
        + C_IMAGE + " blob)";


    // The index (key) column name for use in where clauses.
    public static final String WHERE_PARAM = C_PARAMETER_ID +" = ?";
    // Default ORDER BY strings for the content provider queries
    public static final String GET_LOG_ORDER_BY = C_DATE_CREATED + " DESC, " + C_LOG_ID + " DESC ";
    public static final String GET_SCREEN_ORDER_BY = C_SCREEN_ID + " ";
    public static final String GET_PARAM_ORDER_BY = " " + C_PARAMETER_ID + " ASC ";

    public static final String DEFAULT_SCREEN_ID = "1";

    // General URI for the Screen table.
    public static final Uri SCREEN_CONTENT_URI = Uri.parse("content://org.veltelix.sketchpad.DataContentProvider/" +SCREEN_TABLE);
    // Special URI to enable retrieval of the highest screenId value
    public static final Uri MAX_SCREEN_CONTENT_URI = Uri.parse("content://org.veltelix.sketchpad.DataContentProvider/max" +SCREEN_TABLE);
    // URI for the Image table.
    public static final Uri IMAGE_CONTENT_URI = Uri.parse("content://org.veltelix.sketchpad.DataContentProvider/" +IMAGE_TABLE);
    // General URI for the Error Log table.
    public static final Uri LOG_CONTENT_URI = Uri.parse("content://org.veltelix.sketchpad.DataContentProvider/" +LOG_TABLE);
    // General URI for the parameters table.
    public static final Uri PARAM_CONTENT_URI= Uri.parse("content://org.veltelix.sketchpad.DataContentProvider/" +PARAM_TABLE);


    
    /**
     * Created in onCreate; every table method opens the database through it, so the first such
     * call is what creates and fills the tables.
     */
    private DbHelper dbHelper;

    private static final String[] PARAM_PROJECTION = new String[] {
        C_PARAMETER_VALUE, C_PARAMETER_DESC};

    private static final UriMatcher uriMatcher;
    static{
        // Paths are matched exactly with no "#" segment, so a row URI such as screens/5 returned
        // by insertScreenRow matches nothing.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(
            "org.veltelix.sketchpad.DataContentProvider", "screens", SCREENS);
        // "maxscreens" is the "max" prefix plus the screens table name, as built into
        // MAX_SCREEN_CONTENT_URI.
        uriMatcher.addURI(
            "org.veltelix.sketchpad.DataContentProvider", "maxscreens", MAXSCREENS);
        uriMatcher.addURI(
            "org.veltelix.sketchpad.DataContentProvider", "images", IMAGES);
        uriMatcher.addURI(
            "org.veltelix.sketchpad.DataContentProvider", "errorLog", ERRORLOG);
        uriMatcher.addURI(
            "org.veltelix.sketchpad.DataContentProvider", "params", PARAMS);
    }
    
    @Override
    public boolean onCreate() {
        // Only builds the helper; the database is not opened here, so table creation and
        // population wait for the first query or write.
        dbHelper = new DbHelper(getContext());
        return true;
    }

    /**
     * Runs inside DbHelper.onCreate and must use the db it is handed: calling
     * dbHelper.getWritableDatabase from here would reenter the open in progress, which
     * SQLiteOpenHelper rejects. The helpers below take db for the same reason.
     */
    void populateTables(SQLiteDatabase db, Context appContext){
        String[] inputArray;
        // Fields in both resource arrays are split on this literal "|" with indexOf, so it is not
        // treated as a regular expression.
        final String separator = "|";
        int noOfParams=0,noOfImages=0;
        //  Set up the Parameters table.
        inputArray = appContext.getResources().getStringArray(R.array.parameters);
        for(int i=0; i< inputArray.length; i++){
            // populateParameters returns the insert rowid, which is -1 when SQLite rejects the
            // row, so only stored rows are counted.
            if(populateParameters(db, inputArray[i], separator) > -1)
                noOfParams++;
        }
        //  Reinstate the separator into the parameters table.
        ContentValues vals = new ContentValues();
        vals.put(C_PARAMETER_ID,P_SEPARATOR);
        vals.put(C_PARAMETER_VALUE,separator);
        vals.put(C_PARAMETER_DESC,"Separator");
        if((db.insert(PARAM_TABLE,null, vals)) > -1)
            noOfParams++;  // Take the separator into account.
        vals.clear();

        //  Set up the screens and images tables.
        inputArray = appContext.getResources().getStringArray(R.array.screens);
        for(int i=0; i<inputArray.length;i++){
            // Screens are inserted in array order; each call adds the number of images it actually
            // stored for that screen.
            noOfImages += populateScreens(db,inputArray[i], separator, appContext);
        }

        // The image total is the sum of the images each screen loaded.
        outputLogEntry(db, "populateTables",
            String.format(appContext.getResources().getString(R.string.message10),
                noOfParams,
                noOfImages));
    }

    /**
     * Parses one entry of the form id|value|description. For "3|abc|Some text" the first indexOf
     * gives 1, so parameterId is 3, value is "abc" and the description is "Some text". An entry
     * with fewer than two separators makes substring throw, and a non-numeric id makes parseInt
     * throw; neither is caught here.
     */
    private long populateParameters(SQLiteDatabase db, String paramString, String separator){
        String value,desc;
        int parameterId, fieldStart, fieldEnd;
        fieldStart=0;
        fieldEnd = paramString.indexOf(separator);
        value = paramString.substring(fieldStart, fieldEnd);
        parameterId = Integer.parseInt(value);
        fieldStart = fieldEnd +1;

        fieldEnd = paramString.indexOf(separator,fieldStart);
        value = paramString.substring(fieldStart, fieldEnd);
        fieldStart = fieldEnd +1;

        // Everything after the second separator, including any further "|", becomes the
        // description.
        desc = paramString.substring(fieldStart);

        ContentValues vals = new ContentValues();
        vals.put(C_PARAMETER_ID,parameterId);
        vals.put(C_PARAMETER_VALUE,value);
        vals.put(C_PARAMETER_DESC,desc);
        long rowid = db.insert(PARAM_TABLE,null, vals);
        vals.clear();
        return rowid;
    }

    /**
     * Parses seven fields, screenId|name|noImages|delFlag|dispTypeFlag|stamp|displayId, inserts
     * the screen row, then loads that screen's images and returns how many were stored. The three
     * middle numeric fields must parse as integers; stamp is not stored and serves only as the
     * drawable name prefix.
     */
    private int populateScreens(SQLiteDatabase db, String paramString, String separator, Context appContext){
        String value,name,stamp,dispId;
        int fieldStart,fieldEnd,noImages,deleteFlag,dispTypeFlag;
        fieldStart=0;
        fieldEnd = paramString.indexOf(separator);
        value = paramString.substring(fieldStart, fieldEnd);
        fieldStart = fieldEnd +1;
        String screenId = value;

        fieldEnd = paramString.indexOf(separator,fieldStart);
        value = paramString.substring(fieldStart, fieldEnd);
        fieldStart = fieldEnd +1;
        name = value;

        fieldEnd = paramString.indexOf(separator,fieldStart);
        value = paramString.substring(fieldStart, fieldEnd);
        fieldStart = fieldEnd +1;
        noImages = Integer.parseInt(value);

        fieldEnd = paramString.indexOf(separator,fieldStart);
        value = paramString.substring(fieldStart, fieldEnd);
        fieldStart = fieldEnd +1;
        deleteFlag = Integer.parseInt(value);

        fieldEnd = paramString.indexOf(separator,fieldStart);
        value = paramString.substring(fieldStart, fieldEnd);
        fieldStart = fieldEnd +1;
        dispTypeFlag = Integer.parseInt(value);

        fieldEnd = paramString.indexOf(separator,fieldStart);
        value = paramString.substring(fieldStart, fieldEnd);
        fieldStart = fieldEnd +1;
        stamp = value;
        dispId = paramString.substring(fieldStart);

        // Write the screen entry to the DB.
        ContentValues vals = new ContentValues();
        vals.put(C_SCREEN_ID,screenId);
        vals.put(C_SCREEN_NAME,name);
        // noImages is written as given in the resource; the image loop below does not change it,
        // even if it finds a different number of drawables.
        vals.put(C_NO_IMAGES,noImages);
        vals.put(C_DEL_FLAG,deleteFlag);
        vals.put(C_DISPLAY_TYPE_FLAG,dispTypeFlag);
        vals.put(C_DISPLAY_ID,dispId);
        db.insert(SCREEN_TABLE, null, vals);
        vals.clear();

        // Process the corresponding images.
        boolean loop=true;
        int imageNumber=1;
        // A screen without images counts as none.
        int imageCount=0;
        // noImages only decides whether to look for images at all; any positive value starts the
        // search, which runs until a drawable is missing or fails to store.
        if (noImages > 0) {
            String imageNo, resourceName;
            while (loop) {
                // imageNumber 1 formats as "0001", so with stamp "abc" the names tried are
                // abc0001, abc0002 and so on.
                imageNo = String.format("%04d", imageNumber);
                resourceName = stamp + imageNo;
                if (processImage(db, appContext, screenId, imageNo, resourceName) > 0)
                    imageNumber++;
                else
                    loop = false;
            }
            // imageNumber stops one past the last stored image: if abc0001 and abc0002 load and
            // abc0003 is absent, the loop ends at 3 and the count is 2.
            imageCount = imageNumber-1;
        }

        return imageCount;
    }

    /**
     * Returns the new image's rowid, or 0 when no drawable has that name, or 0 after an exception,
     * which is written to the log table. A failed insert returns -1. Any of these non-positive
     * results ends the caller's loop.
     */
    private long processImage(SQLiteDatabase db, Context appContext,String screenId, String imageNo, String resourceName){
        ByteArrayOutputStream baos;
        byte[] inByteArray;
        ContentValues vals;
        long retVal=0;
        String process = appContext.getString(R.string.inputImages);
        try {
            int drawableId = appContext.getResources().getIdentifier(resourceName, "drawable", appContext.getPackageName());
            // getIdentifier gives 0 when the package has no drawable of that name.
            if(drawableId > 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), drawableId);
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 80 has no effect on the stored bytes.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
                inByteArray = baos.toByteArray();
                vals = new ContentValues();
                vals.put(C_SCREEN_ID, screenId);
                vals.put(C_IMAGE_ID, imageNo);
                vals.put(C_IMAGE, inByteArray);
                retVal = db.insert(IMAGE_TABLE, null, vals);
                vals.clear();
            }
        }catch (Exception ex){
            // A drawable that cannot be decoded yields a null bitmap, so compress throws and the
            // message is logged here instead of stopping population.
            outputLogEntry(db, process,
                String.format(appContext.getString(R.string.error25),ex.getMessage()));
        }

        return retVal;
    }

    /**
     * Uses the db it is handed so it can run while DbHelper is still creating the database; unlike
     * insertLogRow, it sends no change notification.
     */
    private void outputLogEntry(SQLiteDatabase db, String process, String message){

        final SimpleDateFormat format;
        final Calendar localCalendar = Calendar.getInstance();
        // The text date sorts the same way as time, which GET_LOG_ORDER_BY relies on; rows stamped
        // in the same minute fall back to _id descending, so the later insert still comes first.
        // The time is taken in the device's default time zone.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String displayDate = format.format(localCalendar.getTime());

        // Write input record to initialisation log.
        ContentValues logVals = new ContentValues();
        logVals.put(C_PROCESS, process);
        logVals.put(C_MESSAGE, message);
        logVals.put(C_DATE_CREATED, displayDate);
        db.insert(LOG_TABLE, null, logVals);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {

        // An unmatched URI leaves cursor null; the caller's sortOrder is never passed on to any
        // branch.
        int uriType = uriMatcher.match(uri);
        Cursor cursor = null;
        switch (uriType){
            case MAXSCREENS:
                cursor = getMaxScreens();
                break;
            case SCREENS:
                cursor = getScreens(projection, where, whereArgs);
                break;
            case IMAGES:
                cursor = getImages(projection, where, whereArgs);
                break;
            case ERRORLOG:
                cursor = getErrorLog(uri, projection, where, whereArgs);
                break;
            case PARAMS:
                cursor = getParams(projection, where, whereArgs);
                break;
            default:
        }
        return cursor;
    }

    //  Retrieve screen records from the reference table.
    public Cursor getScreens(String[] projection, String where, String[] whereArgs){

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder builder = new  SQLiteQueryBuilder();
        builder.setTables(SCREEN_TABLE);
        // With a null where this returns every screen row, in SQLite's own order since no ORDER BY
        // is given.
        Cursor cursor = builder.query(db, projection, where, whereArgs,null,null,null);

        return cursor;
    }

    //  Return the maximum Screen Id number, compared as a number so that 10 follows 9.
    public Cursor getMaxScreens(){

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The result has one row with one unnamed column; on an empty table that value is SQL
        // NULL, and a screenId that is not numeric casts to 0.
        String query = "Select max(cast(" +C_SCREEN_ID +" as integer)) from "+SCREEN_TABLE +"  ";
        Cursor cursor = db.rawQuery(query, null);

        return cursor;
    }

    //  Get data from the screen images table.
    public Cursor getImages(String[] projection, String where, String[] whereArgs){

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder builder = new  SQLiteQueryBuilder();
        builder.setTables(IMAGE_TABLE);
        // where and whereArgs go straight to SQLite; a null where returns every image of every
        // screen.
        Cursor cursor = builder.query(db, projection, where, whereArgs,null,null,null);

        return cursor;
    }

    //  Retrieve records from the error log table.
    public Cursor getErrorLog(Uri uri, String[] projection, String where, String[] whereArgs){

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder builder = new  SQLiteQueryBuilder();
        builder.setTables(LOG_TABLE);
        // GET_LOG_ORDER_BY replaces any order the caller asked for, so the newest entries come
        // first.
        Cursor cursor = builder.query(db, projection, where, whereArgs,null,null,DataContentProvider.GET_LOG_ORDER_BY);

        // Ties the cursor to the queried URI so the notifyChange calls in insertLogRow and
        // deleteLog can tell it that the log changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    //  Retrieve records from the parameter table.
    public Cursor getParams(String[] projection, String where, String[] whereArgs){

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder builder = new  SQLiteQueryBuilder();
        builder.setTables(PARAM_TABLE);
        Cursor cursor = builder.query(db, projection, where, whereArgs,null,null,null);

        return cursor;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        // Unmatched URIs and the maxscreens path delete nothing and return 0.
        int uriType = uriMatcher.match(uri);
        int rows = 0;
        switch (uriType){
            case SCREENS:
                rows = deleteScreens(uri,where,whereArgs);
                break;
            case IMAGES:
                rows = deleteImages(uri,where,whereArgs);
                break;
            case ERRORLOG:
                // For the log and params tables, the caller's where and whereArgs are not
                // forwarded to the helpers.
                rows = deleteLog(uri);
                break;
            case PARAMS:
                rows = deleteParams(uri);
                break;
            default:
        }
        return rows;
    }

    //  Delete the matching screen records from the table.
    public int deleteScreens(Uri uri, String where, String[] whereArgs){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where removes every screen row. Image rows with the same screenId stay; DataInput
        // deletes those separately first. The notification goes out even when nothing was deleted.
        int count = db.delete(SCREEN_TABLE, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    //  Delete the matching image records from the table.
    public int deleteImages(Uri uri, String where, String[] whereArgs){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(IMAGE_TABLE, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    //  Delete all records from the log file.
    public int deleteLog(Uri uri){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(LOG_TABLE, null, null);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    //  Delete all parameter records from the table.
    public int deleteParams(Uri uri){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(PARAM_TABLE, null, null);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues vals, String where, String[] whereArgs) {

        // Only screens and params can be updated; every other URI returns 0 without touching the
        // database.
        int uriType = uriMatcher.match(uri);
        int rows = 0;
        switch (uriType){
            case SCREENS:
                rows = updateScreen(uri, vals, where, whereArgs);
                break;
            case PARAMS:
                rows = updateParam(uri, vals, where, whereArgs);
                break;
            default:
        }
        return rows;
   }

    //  Update records on the screens table, ignoring rows that would conflict.
    public int updateScreen(Uri uri, ContentValues vals, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // CONFLICT_IGNORE skips a row whose update would break a constraint, and the only
        // constraint in these tables is the _id primary key. Listeners are notified only when some
        // row changed.
        int rows = db.updateWithOnConflict(SCREEN_TABLE,vals,where,whereArgs,SQLiteDatabase.CONFLICT_IGNORE);
        if(rows > 0)
            getContext().getContentResolver().notifyChange(uri,null);
        return rows;
    }

    //  Update records on the parameter table, ignoring rows that would conflict.
    public int updateParam(Uri uri, ContentValues vals, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rows = db.updateWithOnConflict(PARAM_TABLE,vals,where,whereArgs,SQLiteDatabase.CONFLICT_IGNORE);
        if(rows > 0)
            getContext().getContentResolver().notifyChange(uri,null);
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues vals) {

        // This switch has no case for params; that URI, like maxscreens and unmatched ones,
        // returns null.
        int uriType = uriMatcher.match(uri);
        Uri retUri = null;
        switch (uriType){
            case SCREENS:
                retUri = insertScreenRow(vals);
                break;
            case IMAGES:
                retUri = insertImageRow(vals);
                break;
            case ERRORLOG:
                retUri = insertLogRow(vals);
                break;
            default:
        }
        return retUri;
    }

    //  Add a record to the screens table.
    public Uri insertScreenRow(ContentValues vals){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowid = db.insert(SCREEN_TABLE, null, vals);

        Uri retUri = null;
        if (rowid > -1) {
            // The appended number is the SQLite _id, not the screenId: a row stored with rowid 5
            // gives .../screens/5, a path the matcher does not recognise.
            retUri = ContentUris.withAppendedId(SCREEN_CONTENT_URI,rowid);
            getContext().getContentResolver().notifyChange(retUri, null);
        }
        return retUri;
    }

    //  Add a record to the images table.
    public Uri insertImageRow(ContentValues vals){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowid = db.insert(IMAGE_TABLE, null, vals);

        Uri retUri = null;
        if (rowid > -1) {
            retUri = ContentUris.withAppendedId(IMAGE_CONTENT_URI,rowid);
            getContext().getContentResolver().notifyChange(retUri, null);
        }
        return retUri;
    }

    //  Add a record to the error log table.
    public Uri insertLogRow(ContentValues vals){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowid = db.insert(LOG_TABLE, null, vals);

        Uri retUri = null;
        if (rowid > -1) {
            retUri = ContentUris.withAppendedId(LOG_CONTENT_URI,rowid);
            getContext().getContentResolver().notifyChange(retUri, null);
        }
        return retUri;
    }

    @Override
    public String getType(Uri uri) {

        int uriType = uriMatcher.match(uri);
        String contentType;
        switch (uriType){
            case ERRORLOG:
                // Only the log URI has a type, "vnd.android.cursor.dir/vnd.veltelix.basic"; any
                // other URI throws below.
                contentType = ContentResolver.CURSOR_DIR_BASE_TYPE
                    + "/vnd.veltelix.basic";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: "+ uri);
        }
        return contentType;
    }

    /**
     * Non-static so that onCreate can call the enclosing provider's populateTables.
     * SQLiteOpenHelper runs onCreate once, when the database is first opened and has no tables
     * yet.
     */
    public class DbHelper extends SQLiteOpenHelper {

        /**
         * Kept for populateTables, which reads the string arrays, strings and drawables from this
         * context's resources.
         */
        Context mContext;

        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Create the tables.
            try{
                // All four tables are created before population because populateTables writes to
                // each of them, including log rows for image errors.
                db.execSQL(SCREEN_TABLE_CREATE);
                db.execSQL(IMAGE_TABLE_CREATE);
                db.execSQL(LOG_TABLE_CREATE);
                db.execSQL(PARAM_TABLE_CREATE);

                // Write input records to the tables.
                populateTables(db,mContext);

            }catch(SQLException ex)
            {
                // Only SQLException is caught and printed here; parse errors thrown during
                // population propagate to the call that opened the database.
                ex.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Every table is dropped and rebuilt, so screens, images and log rows added since
            // install are lost and the resource data is loaded again.
            db.execSQL("DROP TABLE IF EXISTS " + SCREEN_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + LOG_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + PARAM_TABLE);
            // Reuses the same create-and-populate steps as a first install.
            onCreate(db);
        }
    }


}
