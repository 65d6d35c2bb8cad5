/*
 * Contract for views that can be told to scroll right or left.
 */
package com.fentevio.quicker.views;

public interface Scrollable {
	public void scrollRight();
	public void scrollLeft();
}
