/*
 * Turns Widget records into views on screens. It keeps one WidgetHandler per widget type in a
 * SparseArray, creates handlers lazily through WidgetsManager, and links each widget's accessor to
 * its handler before inflating the view into a ScreenView. The host remembers its active state, so
 * handlers created later are activated to match and new views are refreshed at once. As the async
 * reader's listener it adds whole screens or single widgets, and skips single widgets whose id is
 * already shown.
 */
package com.fentevio.quicker.core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.jobs.AsyncWorker;
import com.fentevio.quicker.views.ScreenView;
import com.fentevio.quicker.views.WorkspaceView;

public class WidgetsHost implements AsyncWorker.WidgetsReaderListener {

    private final Activity mActivity;
    private final WorkspaceView mWorkspaceView;
    /**
     * Keyed by widget type, so all widgets of one type share a single handler.
     */
    private final SparseArray<WidgetHandler> mHandlers = new SparseArray<WidgetHandler>();

    private boolean mActive;
    /**
     * Computed once in the constructor and used by addWidget to decide on the drawing cache.
     */
    private boolean mHasHardwareAcceleration;

    public WidgetsHost(Activity activity, WorkspaceView workspaceView) {
        mActivity = activity;

        // True only on API 11 or later when the application's hardware acceleration flag bit is
        // set.
        mHasHardwareAcceleration = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_HARDWARE_ACCELERATED) > 0;

        mWorkspaceView = workspaceView;
    }

    /**
     * Existing handlers are switched first, then the state is stored so handlers created
     * afterwards in addWidget or getOrCreateWidgetHandler start in the same state.
     */
    public void setActive(boolean active) {
        SparseArray<WidgetHandler> handlers = mHandlers;
        for (int i = 0, count = handlers.size(); i < count; i++) {
            handlers.valueAt(i).setActive(active);
        }
        mActive = active;
    }

    /**
     * The view's tag must be the Widget set by addWidget, and a handler for its type must already
     * exist; otherwise this throws NullPointerException.
     */
    public void removeWidget(View widgetView, ScreenView parent) {
        Widget widget = (Widget) widgetView.getTag();
        WidgetHandler handler = mHandlers.get(widget.type);

        handler.removeAccessorWithView(widgetView);

        parent.removeView(widgetView);
    }

    /**
     * Order: find or create the handler, build the accessor, link it, inflate its view, tag it and
     * lay it out, then refresh if active.
     */
    public void addWidget(Widget widget, ScreenView parent) {
        SparseArray<WidgetHandler> handlers = mHandlers;
        boolean active = mActive;

        final int type = widget.type;
        WidgetHandler handler = handlers.get(type);
        if (handler == null) {
            handler = WidgetsManager.createWidgetHandler(type, mActivity);
            handlers.put(type, handler);
            if (active) {
                handler.setActive(true);
            }
        }

        // The parent screen may force the cell form, which overrides a row accessor type stored on
        // the widget.
        WidgetAccessor accessor = WidgetsManager.createWidgetAccessor(
                widget, parent.forceCellWidget(widget));
        
        // Linking first gives the accessor its handler before its view is created.
        handler.addAccessor(accessor);

        ViewGroup view = (ViewGroup) accessor.createView(mActivity.getLayoutInflater(), parent);
        if (!mHasHardwareAcceleration) {
            // drawing cache is used only without hardware acceleration
            view.setAlwaysDrawnWithCacheEnabled(true);
        }

        // The tag lets removeWidget and getAccessorType find the widget's type from the view
        // alone.
        view.setTag(widget);
        ScreenView.LayoutParams lp = new ScreenView.LayoutParams(widget.location, widget.cellHSpan);
        parent.addView(view, lp);

        // When inactive, the new view is not refreshed here; it is drawn on the next
        // setActive(true), which refreshes every accessor.
        if (active) {
            handler.requestViewUpdate();
        }
    }

    /**
     * Assumes a handler exists for the type and the view is registered with it; either lookup
     * returning null causes a NullPointerException.
     */
    public int getAccessorType(View widgetView, Widget widget) {
        final WidgetHandler handler = mHandlers.get(widget.type);
        final WidgetAccessor accessor = handler.getAccessorWithView(widgetView);
        return accessor.getType();
    }

    /**
     * Same lazy create-and-activate path as in addWidget, exposed for callers that need a handler
     * without adding a view.
     */
    public WidgetHandler getOrCreateWidgetHandler(int widgetType) {
        WidgetHandler handler = mHandlers.get(widgetType);
        if (handler == null) {
            handler = WidgetsManager.createWidgetHandler(widgetType, mActivity);
            mHandlers.put(widgetType, handler);
            if (mActive) {
                handler.setActive(true);
            }
        }
        return handler;
    }

    @Override
    public void onWidgetLoaded(Widget widget) {
        // Duplicate check by widget id. With no handler for the type, no widget of that type can
        // be shown yet.
        WidgetHandler handler = mHandlers.get(widget.type);
        if (handler != null) {
            WidgetAccessor accessor = handler.getAccessorWithWidget(widget.id);
            if (accessor != null) {
                // widget is already shown
                return;
            }
        }

        // The screen is resolved by the widget's screenId before the view is added to it.
        final ScreenView screenView =
                mWorkspaceView.getScreenViewById(widget.screenId);
        addWidget(widget, screenView);
    }

    @Override
    public void onScreenLoaded(ScreenView screenView, Widget[] widgets) {
        // Unlike onWidgetLoaded, no duplicate check is made, so each widget in the array is added.
        for (Widget w : widgets) {
            addWidget(w, screenView);
        }
    }
}
