package com.fentevio.quicker.views;

/**
 * Defines behaviour of a class that is a drop target. Described methods are
 * invoked by {@link DragLayer}
 */
public interface DropTarget {

	/**
	 * Called when a {@link DragSource} is dropped.
	 */
	void onDrop(Dragger dragger);

	/**
	 * Called when a {@link DragSource} enters this area.
	 */
	void onMoveIn(Dragger dragger);

	/**
	 * Called when a {@link DragSource} enters this area and then moves within
	 * its area.
	 */
	void onMove(int parentX, int parentY, Dragger dragger);

	/**
	 * Called when a {@link DragSource} exits this area.
	 */
	void onMoveOut(Dragger dragger);
}
