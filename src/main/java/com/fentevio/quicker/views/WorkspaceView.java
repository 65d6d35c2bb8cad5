/*
 * Horizontally paged container that lays its child screens side by side and moves between them
 * with finger drags, flings and animated snaps. Touches first reach onInterceptTouchEvent, which
 * decides when a horizontal drag takes the gesture away from the children. onTouchEvent then
 * scrolls by the finger delta and, on release, picks a target screen for snapToScreen.
 * snapToScreen starts a Scroller animation that computeScroll advances each frame, moving the
 * wallpaper offset and committing mNextScreen into mCurrentScreen when it ends. Drag-and-drop and
 * grid queries are forwarded to the ScreenView at the current index, and setModel supplies the
 * Screen array that id and size lookups index in step with the child views.
 */
package com.fentevio.quicker.views;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.fentevio.quicker.core.WidgetsHost;
import com.fentevio.quicker.db.Screen;
import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.db.Workspace;

/**
 * Child i is laid out at x = i * width, so a scrollX of i * width shows screen i exactly;
 * mCurrentScreen, mNextScreen and mLastActiveScreen all hold such child indices.
 */
public class WorkspaceView extends ViewGroup implements DropTarget, Scrollable, WorkspaceContext {

    /** Invalid screen value */
    private static final int INVALID_SCREEN = -1;

    /** The velocity at which a fling gesture will cause us to snap to the next screen */
    private static final int SNAP_VELOCITY = 1000;

    /** Touch state is in initial state and not scrolling */
    private static final int TOUCH_STATE_IDLE = 0;

    /** Touch state when user is scrolling between screens */
    private static final int TOUCH_STATE_SCROLLING = 1;

    /** The current screen index. */
    private int mCurrentScreen;

    /** The last screen we were actually at. */
    private int mLastActiveScreen;

    /**
     * Reference x for drag deltas: after the slop is crossed it is moved to the current x, and it
     * is then reset to each event's x once a whole-pixel scroll has been applied.
     */
    private float mLastMotionX;

    /**
     * Recorded only on ACTION_DOWN and never updated on moves, so vertical slop is always measured
     * from the touch-down point.
     */
    private float mLastMotionY;

    /**
     * Besides animating snaps, isFinished() serves as the "no snap running" test in snapToScreen,
     * getCurrentScreenIndex and requestChildRectangleOnScreen.
     */
    private Scroller mScroller;

    /**
     * Obtained lazily in onTouchEvent and recycled and nulled after a fling decision or when
     * scrolling is suppressed, so the next event obtains a fresh one.
     */
    private VelocityTracker mVelocityTracker;

    /** Current touch state */
    private int mTouchState = TOUCH_STATE_IDLE;

    /** Screen that we are transitioning to (while scrolling) */
    private int mNextScreen = INVALID_SCREEN;

    /**
     * Scaled distance in pixels a finger must travel before a move counts as a drag.
     */
    private float mTouchSlop;

    /**
     * Cap passed to computeCurrentVelocity so fling speeds are clamped before being compared with
     * SNAP_VELOCITY.
     */
    private int mMaximumVelocity;

    /**
     * Starts at 0, so the first positive width always realigns the scroll position to
     * mCurrentScreen in onMeasure.
     */
    private int mMeasuredWidth;

    /** This flag ensures that subsequent touch events will be ignored after a drag has been initiated from this view */
    private boolean mSupressScroll;

    /**
     * Nulled by setWallpaperManagerEnabled(false); every use checks for null, so disabling stops
     * all wallpaper offset updates.
     */
    private WallpaperManager mWallpaperManager;

    /**
     * May be null; it is told about screen changes from setCurrentScreen and snapToScreen, and
     * about widget removals and moves passed up from screens.
     */
    private OnScreenChangedListener mOnScreenChangedListener;

    private WidgetsHost mWidgetsHost;

    private Workspace mWorkspace;

    /**
     * Indexed in step with the child views; getCurrentScreenId, getColumnCount, getRowCount and
     * getScreenViewById read it, so setModel must run before any of them.
     */
    private Screen[] mScreens;

    public WorkspaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WorkspaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Shared by both constructors.
     */
    private void initView() {
        Context context = getContext();
        mScroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMaximumVelocity = config.getScaledMaximumFlingVelocity();
        mWallpaperManager = WallpaperManager.getInstance(context);
        // Child screens are offered focus first, and this view only takes it when none of them
        // does.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
    }

    /**
     * Sets the index without scrolling or animating, and updates mLastActiveScreen so a later snap
     * to the same screen does not notify again.
     */
    public void setCurrentScreen(int currentScreen) {
        mCurrentScreen = currentScreen;
        mLastActiveScreen = currentScreen;
        if (mOnScreenChangedListener != null) {
            mOnScreenChangedListener.onScreenChanged(currentScreen);
        }
    }

    public void setOnScreenChangedListener(OnScreenChangedListener listener) {
        mOnScreenChangedListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        // Once a drag is recognised, every later move is claimed without rechecking the slop.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState == TOUCH_STATE_SCROLLING)) {
            // we are scrolling
            return true;
        }

        final float x = ev.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = ev.getY();
                // A touch during a snap stops the animation where it is and goes straight into
                // scrolling, so the finger picks up the page mid-flight.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    mTouchState = TOUCH_STATE_SCROLLING;
                } else {
                    mTouchState = TOUCH_STATE_IDLE;
                }
                // Ignore event
                return false;

            case MotionEvent.ACTION_MOVE:
                final float touchSlop = mTouchSlop;
                final float deltaX = x - mLastMotionX;
                // Example: with a slop of 16 px, moving from x=100 to x=120 gives deltaX 20, so
                // xmoved is true.
                boolean xmoved = (Math.abs(deltaX) > touchSlop);

                boolean movedPastSlop = false;
                final int childCount = getChildCount();
                // With several screens, horizontal movement starts scrolling while vertical
                // movement only cancels long presses; with one screen any movement only cancels
                // them, and scrolling never starts here.
                if (childCount > 1) {
                    if (xmoved) {
                        movedPastSlop = true;
                        mTouchState = TOUCH_STATE_SCROLLING;
                        // Moving the reference to the current x makes the scroll in onTouchEvent
                        // start from here rather than jumping by the slop distance.
                        mLastMotionX += deltaX;
                    } else {
                        final float deltaY = ev.getY() - mLastMotionY;
                        boolean ymoved = (Math.abs(deltaY) > touchSlop);

                        if (ymoved) {
                            movedPastSlop = true;
                        }
                    }
                } else if (childCount == 1) {
                    final float deltaY = ev.getY() - mLastMotionY;
                    boolean ymoved = (Math.abs(deltaY) > touchSlop);

                    if (xmoved || ymoved) {
                        movedPastSlop = true;
                    }
                }
                // Cancelling the current screen's pending long-press checks keeps a drag from also
                // being read as a long press.
                if (movedPastSlop) {
                    ScreenView screen = getCurrentScreen();
                    // if there's a long click check, cancel it
                    screen.cancelPendingCheckForLongClick();
                    // If there's a pending long press check, cancel it
                    screen.cancelLongPress();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Together with ACTION_UP in onTouchEvent, this ends the suppression set by
                // cancelScrolling at the end of the gesture.
                mTouchState = TOUCH_STATE_IDLE;
                mSupressScroll = false;
                break;
        }

        // Returning true hands the rest of the gesture to onTouchEvent.
        return (mTouchState == TOUCH_STATE_SCROLLING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        // Every event, including DOWN, is recorded so the velocity at UP covers the whole drag.
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                mLastMotionX = x;
                mLastMotionY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // After cancelScrolling, moves are ignored and the state set to idle, so the
                // ACTION_UP branch below skips the snap for this gesture.
                if (mSupressScroll) {
                    mTouchState = TOUCH_STATE_IDLE;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                    break;
                }

                // Repeats the slop check for gestures that reach this method without interception
                // having switched to scrolling.
                if (mTouchState != TOUCH_STATE_SCROLLING) {
                    final float deltaX = x - mLastMotionX;
                    final float xDiff = (deltaX < 0) ? -deltaX : deltaX;
                    if (xDiff > mTouchSlop) {
                        mTouchState = TOUCH_STATE_SCROLLING;
                        mLastMotionX += deltaX;
                    }
                }

                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    final int scrollX = getScrollX();
                    final int measuredWidth = getWidth();
                    // Positive when the finger moves left, which scrolls the content toward higher
                    // screen indices.
                    float deltaX = mLastMotionX - x;

                    // Check out of bound
                    if (scrollX < 0 || scrollX > getChildAt(getChildCount() - 1).getRight() - measuredWidth) {
                        // Slow down scrolling
                        deltaX /= 2.5f;
                    }
                    // Only allow full pixels
                    int scroll = (int) deltaX;
                    // Past either end the delta was divided by 2.5, so a 10 px finger move scrolls
                    // 4 px; the int cast drops sub-pixel amounts, and mLastMotionX is left
                    // unchanged so they build up until a whole pixel.
                    if (scroll != 0) {
                        scrollBy(scroll, 0);
                        mLastMotionX = x;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Units of 1000 give pixels per second, clamped to mMaximumVelocity.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity();

                    // Positive velocity means the finger moved right, revealing the screen to the
                    // left; example: 1500 on screen 2 snaps to screen 1, while any speed under the
                    // threshold lets snapToDestination pick the nearest screen.
                    if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
                        // Fling hard enough to move left
                        snapToScreen(mCurrentScreen - 1);
                    } else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < (getChildCount() - 1)) {
                        // Fling hard enough to move right
                        snapToScreen(mCurrentScreen + 1);
                    } else {
                        snapToDestination();
                    }

                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                }

                mTouchState = TOUCH_STATE_IDLE;
                mSupressScroll = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                // Leaves the scroll position where it is and starts no snap.
                mTouchState = TOUCH_STATE_IDLE;
                break;
        }

        return true;
    }

    private void snapToDestination() {
        final int screenWidth = getWidth();
        // Rounds to the nearest screen: with width 720, scrollX 1000 gives (1000 + 360) / 720 = 1
        // and scrollX 1100 gives 2.
        final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;

        snapToScreen(whichScreen);
    }

    private void snapToScreen(int whichScreen) {
        // Calls made while a snap is animating are ignored, so a caller that must redirect aborts
        // the scroller first, as requestChildRectangleOnScreen does.
        if (!mScroller.isFinished()) return;

        // Clamped to valid child indices, so snaps never go past the first or last screen.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        boolean changingScreens = whichScreen != mCurrentScreen;

        // Committed to mCurrentScreen only once computeScroll or getCurrentScreenIndex sees the
        // animation finished.
        mNextScreen = whichScreen;

        View focusedChild = getFocusedChild();
        // Focus is taken off the screen being left so it does not stay on a child scrolled out of
        // view.
        if (focusedChild != null && changingScreens && focusedChild == getChildAt(mCurrentScreen)) {
            focusedChild.clearFocus();
        }

        final int newX = whichScreen * getWidth();
        final int delta = newX - getScrollX();
        // Animates over 400 ms from the current scroll, possibly mid-drag; example: width 720,
        // scrollX 900, target 2 gives a delta of 540.
        mScroller.startScroll(getScrollX(), 0, delta, 0, 400);
        invalidate();
        // The listener fires at the start of the snap, not its end, and only when the target
        // differs from the last screen reported.
        if (mLastActiveScreen != whichScreen) {
            mLastActiveScreen = whichScreen;
            if (mOnScreenChangedListener != null) {
                mOnScreenChangedListener.onScreenChanged(whichScreen);
            }
        }
    }

    // Called from computeScroll() and onMeasure().
    private void updateWallpaperOffset(float screenScroll, final int screenWidth) {
        // Skipped while the view has no window token or wallpaper handling is disabled.
        final IBinder windowToken = getWindowToken();
        if (windowToken != null && mWallpaperManager != null) {
            final float paperOffset = getMeasuredWidth() / 3;
            // With width 720, paperOffset is 240, so a scroll of 0 gives 0.125 and 720 gives 0.5;
            // the result is capped at 1.
            final float wallpaperOffset = (screenScroll + paperOffset) / (8 * paperOffset);
            mWallpaperManager.setWallpaperOffsets(getWindowToken(), Math.min(wallpaperOffset, 1.0f), 0.0f);
        }
    }

    @Override
    public void computeScroll() {
        Scroller scroller = mScroller;
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            scrollTo(x, scroller.getCurrY());
            updateWallpaperOffset(x, getWidth());
            // Requests another frame until the scroller finishes.
            postInvalidate();
        } else if (mNextScreen > INVALID_SCREEN) {
            // The first frame after the animation ends commits the target, clamped to the current
            // child range.
            mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
            mNextScreen = INVALID_SCREEN;
        } else if (mTouchState == TOUCH_STATE_SCROLLING) {
            // No scroller runs during a finger drag, so here the wallpaper follows the raw scroll
            // position.
            updateWallpaperOffset(getScrollX(), getWidth());
        }
    }

    private int getCurrentScreenIndex() {
        int currentScreen;
        // While animating, the snap target counts as current, so drags and drops go to the
        // destination screen; once finished, a pending target is committed here, so this getter
        // can change mCurrentScreen.
        if (!mScroller.isFinished()) {
            currentScreen = mNextScreen;
            if (currentScreen == INVALID_SCREEN) currentScreen = mCurrentScreen;
        } else {
            if (mNextScreen > INVALID_SCREEN) {
                mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
                mNextScreen = INVALID_SCREEN;
            }
            currentScreen = mCurrentScreen;
        } 
        return currentScreen;
    }

    public long getCurrentScreenId() {
        return mScreens[getCurrentScreenIndex()].id;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // Zero widths and repeated measures at the same width are skipped, so the scroll position
        // is forced only when the width actually changes.
        if (width > 0 && mMeasuredWidth != width) {
            int offset = mCurrentScreen * width;
            updateWallpaperOffset(offset, width);
            scrollTo(offset, 0);

            mMeasuredWidth = width;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        final int childCount = getChildCount();

        // Children marked GONE are skipped and take no horizontal slot.
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        // Snaps to the screen holding the child, aborting any running snap so snapToScreen does
        // not ignore the call; true reports the request as handled.
        int screen = indexOfChild(child);
        if (screen != mCurrentScreen || !mScroller.isFinished()) {
            mScroller.abortAnimation();
            snapToScreen(screen);
            return true;
        }
        return false;
    }

    public void onMove(int x, int y, Dragger dragger) {
        int screenIndex = getCurrentScreenIndex();
        // When the hovered screen changes, the stored drop location is reset so one found on the
        // previous screen is not reused.
        if (dragger.screenIndex != screenIndex) {
            dragger.screenIndex = screenIndex;
            // Screen changed: reset the drop location
            dragger.resultLocation = -2;
        }
        ScreenView grid = (ScreenView) getChildAt(screenIndex);
        grid.onMove(x, y, dragger);
    }

    public void onMoveIn(Dragger dragger) { }

    public void onMoveOut(Dragger dragger) { }

    /**
     * Drops land on whatever getCurrentScreen resolves, which during a snap is the target screen.
     */
    public void onDrop(Dragger dragger) {
        ScreenView grid = getCurrentScreen();
        grid.onDrop(dragger);
    }

    public ScreenView getCurrentScreen() {
        int screenIndex = getCurrentScreenIndex();
        return (ScreenView) getChildAt(screenIndex); 
    }

    public void updateCellInfo(ScreenView.CellInfo cellInfo) {
        ScreenView grid = getCurrentScreen();
        grid.updateCellInfo(cellInfo);
    }

    public ScreenView.CellInfo findEmptySpace() {
        return getCurrentScreen().findEmptySpace();
    }

    public void cancelScrolling() {
        // Only sets the flag; onTouchEvent then ignores the rest of the gesture's moves until an
        // up or cancel clears it.
        mSupressScroll = true;
    }

    public void scrollRight() {
        // The bound is tested against mCurrentScreen, which still holds the old index during a
        // snap; snapToScreen ignores the call while a snap runs.
        if (mCurrentScreen != getChildCount() - 1) {
            snapToScreen(mCurrentScreen + 1);
        }
    }

    public void scrollLeft() {
        if (mCurrentScreen != 0) {
            snapToScreen(mCurrentScreen - 1);
        }
    }

    public void onWidgetRemoved(Widget widget) {
        if (mOnScreenChangedListener != null) {
            mOnScreenChangedListener.onWidgetRemoved(widget);
        }
    }

    public void onWidgetMoved(Widget widget) {
        if (mOnScreenChangedListener != null) {
            mOnScreenChangedListener.onWidgetMoved(widget);
        }
    }

    public WidgetsHost getWidgetsHost() {
        return mWidgetsHost;
    }

    public interface OnScreenChangedListener {
        void onScreenChanged(int newScreen);
        void onWidgetRemoved(Widget widget);
        void onWidgetMoved(Widget widget);
    }

    /**
     * Expects a child index that is valid for mScreens.
     */
    public int getColumnCount(int screenIndex) {
        Screen screen = mScreens[screenIndex];
        return screen.getColumns();
    }

    public int getRowCount(int screenIndex) {
        Screen screen = mScreens[screenIndex];
        return screen.getRows();
    }

    public void setModel(Workspace workspace, Screen[] screens, WidgetsHost widgetsHost) {
        mWorkspace = workspace;
        mScreens = screens;
        mWidgetsHost = widgetsHost;
        if (mWallpaperManager != null) {
            // One wallpaper step per screen: with 5 screens the step is 1/4 = 0.25.
            mWallpaperManager.setWallpaperOffsetSteps(1.0f / (workspace.totalScreens - 1), 0.0f);
        }
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    private int getScreenIndexById(long screenId) {
        // Searches from the last index down and returns the first match; an unknown id throws
        // IllegalArgumentException.
        for (int i = mScreens.length; i-- > 0;) {
            if (mScreens[i].id == screenId) return i;
        }
        throw new IllegalArgumentException("Unknown screenId=" + screenId);
    }

    public ScreenView getScreenViewById(long screenId) {
        int screenIndex = getScreenIndexById(screenId);
        // The model index doubles as the child index.
        return (ScreenView) getChildAt(screenIndex);
    }

    public void setWallpaperManagerEnabled(boolean enabled) {
        // Only disables; passing true does not restore the manager.
        if (!enabled) mWallpaperManager = null;
    }
}
