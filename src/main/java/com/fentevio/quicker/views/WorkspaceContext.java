/*
 * Gives ScreenView the widgets host and receives reports of widget moves and removals.
 */
package com.fentevio.quicker.views;

import com.fentevio.quicker.core.WidgetsHost;
import com.fentevio.quicker.db.Widget;

public interface WorkspaceContext {
	public WidgetsHost getWidgetsHost();
	public void onWidgetMoved(Widget w);
	public void onWidgetRemoved(Widget widget);
}
