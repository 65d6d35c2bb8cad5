/*
 * A stored widget record for the app cache cell, tagged TYPE_APP_CACHE so that it pairs with
 * AppCacheHandler, with no fields of its own.
 */
package com.fentevio.quicker.handlers;

import com.fentevio.quicker.core.WidgetsManager;
import com.fentevio.quicker.db.Widget;

/**
 * App cache widget. It has no data of its own; its type is AppCacheHandler's.
 */
public class AppCacheWidget extends Widget {

    public AppCacheWidget() {
        super(WidgetsManager.TYPE_APP_CACHE);
    }
}
