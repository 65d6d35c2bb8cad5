package com.fentevio.quicker.views;

/**
 * Defines behaviour of a class that is being dragged to other areas.
 */
public interface DragSource {

	/**
	 * Called after drag has finished, after {@link DropTarget#onDrop(Dragger)}.
	 * It is an appropriate time to change source's UI, because object is being
	 * dropped. At time of the call, {@link Dragger#resultAction} holds data
	 * what was done with the object.
	 *
	 * @param dragger object holding information about operation that was made
	 */
	void onDragFinished(Dragger dragger);

	/**
	 * Called before object is dragged - before any movement occured. Drawing
	 * bitmap was generated, source view is now GONE. At the end of the
	 * method, changes applied to UI will apear on the screen and {@link DragLayer}
	 * draws a drawing bitmap on the dragging coordinates.
	 *
	 * @param dragger object holding informations about drag that is being
	 *                started and moved.
	 */
	void onDragStarted(Dragger dragger);

}
