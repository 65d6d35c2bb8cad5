/*
 * Feeds a list view with rows built from two resource arrays, matched by index and read once at
 * construction: icon resource ids and strings. getView inflates a row only when no recycled row is
 * passed in, and then fills both of its views for the position.
 */
package com.fentevio.quicker.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevio.bequick.R;
import com.fentevio.quicker.utils.ResourceUtils;

/**
 * List rows of an icon and a text (R.layout.list_item_icon_text), taken from two parallel
 * arrays: a typed array of drawables and a string array.
 */
public class IconTextListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Resource ids taken from the typed array. They are indexed by the same position as mTexts, so
     * this array must have at least as many entries, or getView throws for the later rows.
     */
    private final int[] mIcons;
    private final String[] mTexts;

    public IconTextListAdapter(Context context, int iconArrayId, int textArrayId) {
        mInflater = LayoutInflater.from(context);
        Resources r = context.getResources();
        mIcons = ResourceUtils.getResourceIdsAsIntArray(r, iconArrayId);
        mTexts = r.getStringArray(textArrayId);
    }

    @Override
    public int getCount() {
        // The text array alone sets the row count.
        return mTexts.length;
    }

    @Override
    public Object getItem(int position) {
        return mTexts[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_icon_text, parent, false);
        }
        // Both views are set on every call because a recycled row still shows the values of the
        // position it last held.
        TextView text = (TextView) convertView.findViewById(R.id.text);
        text.setText(mTexts[position]);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon1);
        icon.setImageResource(mIcons[position]);
        return convertView;
    }
}
