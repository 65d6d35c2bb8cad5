/*
 * Abstract base for a per-type widget controller that keeps the on-screen accessors of its type in
 * a doubly linked list, headed by firstWidgetAccessor and chained through each accessor's prev and
 * next fields. New accessors are pushed at the head, so every loop here visits them newest first.
 * Subclasses supply activate, deactivate and getLabelId, and setActive calls the first two with
 * the application context. Turning on is followed by a view refresh that walks the whole list.
 * onPostSwitched reads the app's flags after a switch and may vibrate and close the hosting
 * activity.
 */
package com.fentevio.quicker.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.fentevio.quicker.Constants;
import com.fentevio.quicker.Quicker;
import com.fentevio.quicker.ui.SwitchesActivity;

public abstract class WidgetHandler {

    /**
     * Widget type code this handler serves, fixed at construction.
     */
    public final int type;

    public Activity activity;

    protected Quicker app;

    protected WidgetAccessor firstWidgetAccessor;

    public WidgetHandler(Activity activity, int type) {
        this.type = type;
        this.activity = activity;
        // The activity's application must be a Quicker, or this cast throws ClassCastException.
        app = (Quicker) activity.getApplication();
    }

    abstract public int getLabelId(WidgetAccessor accessor);

    abstract public void activate(Context context);

    abstract public void deactivate(Context context);

    /**
     * Views are refreshed only after activate, so accessors show the state read once the handler
     * is running; deactivation leaves the views as they are.
     */
    public void setActive(boolean active) {
        if (active) {
            activate(activity.getApplicationContext());
            requestViewUpdate();
        } else {
            deactivate(activity.getApplicationContext());
        }
    }

    /**
     * Pushes the accessor at the head in constant time and then gives it a back-reference to this
     * handler. The accessor is expected to be unlinked; its prev is not reset here.
     */
    public void addAccessor(WidgetAccessor accessor) {
        if (firstWidgetAccessor == null) {
            firstWidgetAccessor = accessor;
        } else {
            WidgetAccessor widgetAccessor = firstWidgetAccessor;
            // Example: the list holds B and A is added, so B.prev becomes A, A.next becomes B and
            // A becomes the head.
            widgetAccessor.prev = accessor;
            accessor.next = widgetAccessor;
            firstWidgetAccessor = accessor;
        }

        accessor.setWidgetHandler(this);
    }

    /**
     * Linear search by the widget's id that returns the first match, or null when nothing matches
     * or the list is empty.
     */
    public WidgetAccessor getAccessorWithWidget(long widgetId) {
        for (WidgetAccessor widgetAccessor = firstWidgetAccessor;
             widgetAccessor != null;
             widgetAccessor = widgetAccessor.next) {
            if (widgetAccessor.widget.id == widgetId) {
                return widgetAccessor;
            }
        }
        return null;
    }

    /**
     * Matches by view identity (==), not equals, so only the exact view instance given to the
     * accessor is found.
     */
    public WidgetAccessor getAccessorWithView(View widgetView) {
        for (WidgetAccessor widgetAccessor = firstWidgetAccessor;
             widgetAccessor != null;
             widgetAccessor = widgetAccessor.next) {
            if (widgetAccessor.view == widgetView) {
                return widgetAccessor;
            }
        }
        return null;
    }

    /**
     * Unlinks by identity and stops at the first match; an accessor not in the list leaves
     * everything unchanged.
     */
    public void removeAccessor(WidgetAccessor accessor) {
        for (WidgetAccessor widgetAccessor = firstWidgetAccessor;
             widgetAccessor != null;
             widgetAccessor = widgetAccessor.next) {
            if (widgetAccessor == accessor) {
                WidgetAccessor prev = widgetAccessor.prev;
                WidgetAccessor next = widgetAccessor.next;

                // A null prev means the accessor is the head, so the head moves to next, which may
                // be null and empty the list. Otherwise the neighbours are joined around it.
                if (prev == null) {
                    firstWidgetAccessor = next;
                    if (next != null) {
                        next.prev = null;
                    }
                } else {
                    prev.next = next;
                    if (next != null) {
                        next.prev = prev;
                    }
                }

                // Clears the detached accessor's handler, view and links so it no longer refers
                // into this list or the view tree.
                widgetAccessor.setWidgetHandler(null);
                widgetAccessor.view = null;
                widgetAccessor.prev = null;
                widgetAccessor.next = null;
                
                break;
            }
        }
    }

    /**
     * Same unlinking as removeAccessor but matched by view identity; only the first accessor
     * holding that view is removed.
     */
    public void removeAccessorWithView(View view) {
        for (WidgetAccessor widgetAccessor = firstWidgetAccessor;
             widgetAccessor != null;
             widgetAccessor = widgetAccessor.next) {
            if (widgetAccessor.view == view) {
                WidgetAccessor prev = widgetAccessor.prev;
                WidgetAccessor next = widgetAccessor.next;

                if (prev == null) {
                    firstWidgetAccessor = next;
                    if (next != null) {
                        next.prev = null;
                    }
                } else {
                    prev.next = next;
                    if (next != null) {
                        next.prev = prev;
                    }
                }

                widgetAccessor.setWidgetHandler(null);
                widgetAccessor.view = null;
                widgetAccessor.prev = null;
                widgetAccessor.next = null;

                break;

            }
        }
    }

    /**
     * Called by setActive and by the host after a widget is added, so every accessor in the list
     * redraws from this handler's state.
     */
    public void requestViewUpdate() {
        for (WidgetAccessor widgetAccessor = firstWidgetAccessor;
             widgetAccessor != null;
             widgetAccessor = widgetAccessor.next) {
            widgetAccessor.updateView(this);
        }
    }

    /**
     * Default returns no dialog; subclasses may override to supply one for the given id.
     */
    public Dialog onCreateDialog(int id) {
        return null;
    }

    public void onPostSwitched() {
        // Both flags are read on every switch, so a preference change applies on the next switch
        // without rebuilding the handler.
        boolean vibrateOnSwitching = app.getFlag(Constants.PROP_FLAGS, Constants.FLAG_VIBRATE_ON_SWITCH, false);
        // When vibration is enabled, the activity must be a SwitchesActivity for the cast below to
        // succeed.
        if (vibrateOnSwitching) {
            ((SwitchesActivity) activity).vibrate();
        }
        boolean closeOnSwitching = app.getFlag(Constants.PROP_FLAGS, Constants.FLAG_CLOSE_ON_SWITCH, false);
        if (closeOnSwitching) {
            // finish is posted through the application's Handler rather than called inline, so the
            // switching call completes before the activity closes.
            app.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }
}
