/*
 * Lets the user pick a background from a list whose rows are "default", "random" and each drawable
 * in BACKGROUND_VALUES, then returns the chosen index to the caller. onCreate seeds the selection
 * from Quicker.QPREF_BACKGROUND_INDEX and gives the list a BackgroundAdapter. A row click calls
 * setBackgroundIndex, which posts a Runnable that puts the index in the result intent and
 * finishes. getBackgroundDrawableId maps a stored index back to a drawable, resolving index 1 to a
 * random entry on each call.
 */
package com.fentevio.quicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fentevio.bequick.R;
import com.fentevio.quicker.Quicker;

public class ChangeBackgroundActivity extends Activity {

	/**
	 * Parameter for resulting intent. If this activity is launched for result,
	 * {@link #EXT_BACKGROUND_INDEX} key will be set in result intent.
	 */
	public static final String EXT_BACKGROUND_INDEX = "background_index";

	/**
	 * List positions equal indexes here; slots 0 and 1 are the default and random choices, so they
	 * hold 0 and have no drawable of their own.
	 */
	public static final int[] BACKGROUND_VALUES = new int[] {
		0,
		0,
		R.drawable.bg_carbon_black, 
		R.drawable.bg_carbon_gray, 
		R.drawable.bg_carbon_violet, 
		R.drawable.bg_circles_blue, 
		R.drawable.bg_carbon_blue, 
		R.drawable.bg_circles_green, 
		R.drawable.bg_carbon_moonlit, 
		R.drawable.bg_circles_orange, 
		R.drawable.bg_carbon_red, 
		R.drawable.bg_circles_rosa, 
		R.drawable.bg_circles_ping,
	};

	private int backgroundIndex;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starting from the saved preference makes the matching radio button appear checked when
		// the list first draws.
		backgroundIndex = Quicker.QPREF_BACKGROUND_INDEX;

		setContentView(R.layout.activity_simple_list);
		ListView lv = (ListView) findViewById(R.id.list);
		// Rows contain a clickable selector view, so focus must be allowed to reach children
		// instead of stopping at the list.
		lv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		lv.setItemsCanFocus(true);
		lv.setAdapter(new BackgroundAdapter(this));
	}

	/**
	 * Returns background image resource id depending on the backgroundIndex.
	 */
	public static int getBackgroundDrawableId(int backgroundIndex) {
		// Index 0 returns the fixed stripes drawable, and indexes 2 and up read the array
		// directly; an index past the array end throws.
		int bg = 0;
		if (backgroundIndex == 0) {
			// Return default background image
			bg = R.drawable.bg_stripes_blue;
		} else {
			if (backgroundIndex == 1) {
				// Return random background image
				int max = BACKGROUND_VALUES.length - 3;
				double d = Math.random() * max + 2;
				backgroundIndex = (int) Math.round(d);
			}
			bg = BACKGROUND_VALUES[backgroundIndex];
		}
		return bg;
	}

	public int getBackgroundIndex() {
		return backgroundIndex;
	}

	public void setBackgroundIndex(int backgroundIndex) {
		this.backgroundIndex = backgroundIndex;

		// Posting defers the result, so onClick's notifyDataSetChanged runs before the activity
		// finishes; the result intent carries the index under EXT_BACKGROUND_INDEX.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent();
				i.putExtra(EXT_BACKGROUND_INDEX, ChangeBackgroundActivity.this.backgroundIndex);
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

	private static class BackgroundAdapter extends BaseAdapter implements View.OnClickListener {

		private final LayoutInflater inflater;
		private final Resources resources;
		private final ChangeBackgroundActivity activity;

		public BackgroundAdapter(ChangeBackgroundActivity activity) {
			this.inflater = activity.getLayoutInflater();
			this.resources = activity.getResources();
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return BACKGROUND_VALUES.length;
		}

		@Override
		public Object getItem(int position) {
			return BACKGROUND_VALUES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View checkboxRow;
			// The listener is attached only when a row is first inflated; recycled rows keep it.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_radio, parent, false);
				checkboxRow = convertView.findViewById(R.id.selector);
				checkboxRow.setOnClickListener(this);
			} else {
				checkboxRow = convertView.findViewById(R.id.selector);
			}

			RadioButton rb = (RadioButton) convertView.findViewById(R.id.button1);

			int bg = BACKGROUND_VALUES[position];
			if (position == 0) {
				rb.setText(R.string.background_default);
				convertView.setBackgroundColor(resources.getColor(R.color.gray_background_dark));
			} else if (position == 1) {
				rb.setText(R.string.background_random);
				convertView.setBackgroundColor(resources.getColor(R.color.gray_background_dark));
			} else {
				rb.setText("");
				// The cast requires every array drawable from index 2 on to be a bitmap resource.
				BitmapDrawable bd = (BitmapDrawable) resources.getDrawable(bg);
				// Repeat the bitmap on platforms before API 11
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				}
				convertView.setBackgroundDrawable(bd);
			}

			// The tag is rewritten on each bind because recycled rows move between positions, and
			// onClick reads the position from it.
			checkboxRow.setTag(Integer.valueOf(position));
			// Only the row whose position equals the current index is checked, so re-binding after
			// a click moves the check mark.
			rb.setChecked(activity.getBackgroundIndex() == position);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// Saves the index and queues the result and finish; the list is refreshed right away
			// so the new check shows first.
			activity.setBackgroundIndex(position);
			notifyDataSetChanged();
		}

	}

}
