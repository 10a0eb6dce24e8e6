/*
 * Binds rows of a cursor of screens to list items. newView inflates the row layout, and bindView
 * fills it, showing the screen name and tagging the row with the screen id.
 */
package org.veltelix.sketchpad;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class ScreenCursorAdapter extends CursorAdapter {
	 
	  private LayoutInflater cursorInflater  ;
	 
	  public ScreenCursorAdapter(Context context, Cursor c, int flags) {
	    super(context, c, flags);
	    cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	  }
	 
	  /**
	   * The cursor must have screenId and screenName columns, and CursorAdapter itself also needs
	   * an _id column. The id is stored as the view's tag so it can be read back from the row
	   * later.
	   */
	  @Override
	  public void bindView(View view, Context context, Cursor cursor) {
	    // Get the  screen id 
		String screenId = cursor.getString(
	            cursor.getColumnIndex("screenId"));
	    
	    String screenName = cursor.getString(
	            cursor.getColumnIndex("screenName"));
	    // tag the row with the screen id and show the screen name
	    view.setTag(screenId);
	    TextView tv = view.findViewById(R.id.screenName);
	    tv.setText(screenName);                                       
	  }
	 
	  @Override
	  public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    // attachToRoot is false because the list adds the row itself; passing parent still gives
	    // the row its layout params.
	    return cursorInflater.inflate(R.layout.rowscreen, parent, false);
	    
	  }
}
