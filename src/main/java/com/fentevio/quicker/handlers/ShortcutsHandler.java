/*
 * Shows stored shortcuts as cell buttons and launches them on click. Each cell shows its
 * ShortcutsWidget's name at once. Its icon is requested through a LoadIconJob handed to the app's
 * async worker, and onDrawableLoaded later puts that icon, or a default, into the cell. A click
 * parses the stored intent URI and starts it from the clicked view's screen position.
 */
package com.fentevio.quicker.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.core.WidgetAccessor;
import com.fentevio.quicker.core.WidgetHandler;
import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.jobs.LoadIconJob;
import com.fentevio.quicker.widgets.CellButtonWidgetAccessor;

public class ShortcutsHandler extends WidgetHandler implements
	CellButtonWidgetAccessor.CellButtonWidgetAdapter,
	LoadIconJob.OnDrawableLoadedListener {
	
	private static final String ACTION_QUICK_CONTACT = 
		"com.android.contacts.action.QUICK_CONTACT";
	
	public ShortcutsHandler(Activity activity) {
		super(activity, WidgetsManager.TYPE_SHORTCUTS);
	}
	
	/*
     * ------------
     * Registration
     * ------------
     */

    @Override
    public void activate(Context context) {
    }
    
    @Override
    public void deactivate(Context context) {
    }

    /*
     * ---------------------------------
     * CellButtonWidgetAdapter interface
     * ---------------------------------
     */
    
    @Override
    public void initializeView(CellButtonWidgetAccessor widgetAccessor) {
    	// Shortcut cells hide the shortcut view whenever the layout provides one.
    	if (widgetAccessor.shortcut != null) {
    		widgetAccessor.shortcut.setVisibility(View.GONE);
    	}
    	
    	final ShortcutsWidget widget = (ShortcutsWidget)widgetAccessor.widget;
    	
    	TextView text = widgetAccessor.text;
	    text.setText(widget.name);
	    text.setVisibility(View.VISIBLE);
	    
	    // Hidden until the icon has been loaded
	    widgetAccessor.image.setVisibility(View.GONE);
	    // The accessor travels with the job and comes back as onDrawableLoaded's obj, which tells
	    // the callback which cell to fill.
	    app.getAsyncWorker().executeJob(
	    		new LoadIconJob(widget, widgetAccessor, this));
    }
    
    @Override
    public void updateView(CellButtonWidgetAccessor widgetAccessor) {
    }
    
    @Override
    public void onClick(CellButtonWidgetAccessor widgetAccessor, View v) {
    	final ShortcutsWidget widget = (ShortcutsWidget)widgetAccessor.widget;
    	
    	try {
			// A bad URI or a failed launch is caught below and only printed, so the activity stays
			// open.
			Intent intent = Intent.parseUri(widget.uri, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			final int[] location = new int[2];
			// The source bounds give the launched activity the on-screen rectangle of the clicked
			// view. For example, a 100x80 view at (10,20) gives Rect(10,20,110,100).
			v.getLocationOnScreen(location);
			final int startX = location[0];
			final int startY = location[1];
			intent.setSourceBounds(new Rect(startX, startY,
					startX + v.getWidth(), startY + v.getHeight()));
			
			activity.startActivity(intent);
			
			// After a launch the activity is finished, except for quick-contact intents.
			if (!ACTION_QUICK_CONTACT.equals(intent.getAction())) {
				activity.finish();
			}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public void onDrawableLoaded(Drawable icon, Object obj) {
        CellButtonWidgetAccessor accessor = (CellButtonWidgetAccessor)obj;
        
        // A null icon means loading produced no drawable, so the default shortcuts icon is used.
        if (icon == null) {
        	accessor.image.setImageResource(R.drawable.ic_shortcuts);
        } else {
        	accessor.image.setImageDrawable(icon);
        }
        
        accessor.image.setVisibility(View.VISIBLE); // Always restore visibility
    }

	@Override
    public int getLabelId(WidgetAccessor widgetAccessor) {
	    // Returns -1 instead of a string resource; initializeView puts the shortcut's own name in
	    // the cell text.
	    return -1;
    }

}
