package com.fentevio.quicker.handlers;

import com.fentevio.quicker.db.Widget;

/**
 * App cache widget. It has no data of its own; 23 must match AppCacheHandler's type.
 */
public class AppCacheWidget extends Widget {

    public AppCacheWidget() {
        super(23);
    }
}
