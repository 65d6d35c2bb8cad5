/*
 * Base class that builds and drives the UI of one widget. A subclass names its layout with a
 * LayoutId annotation, found on the class or its nearest annotated superclass. createView inflates
 * that layout and initWithDialog only checks it; both then call the subclass's initializeViews
 * with the handler stored by setWidgetHandler, so that setter must run first or the handler is
 * null. Accessors link to their neighbours through next and prev, and helpers pulse a busy
 * indicator and dim disabled images.
 */
package com.fentevio.quicker.core;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.fentevio.quicker.db.Widget;
import com.fentevio.quicker.views.LayoutId;

/**
 * Implements base functionality of the widget.
 */
public abstract class WidgetAccessor {
    public Widget widget;
    /**
     * Neighbour links; nothing in this class sets or maintains them.
     */
    public WidgetAccessor next;
    public WidgetAccessor prev;
    
    protected WidgetHandler widgetHandler;
    protected View view;

    public WidgetAccessor(Widget widget) {
        this.widget = widget;
    }
    
    // looks up the LayoutId annotation on the class or its nearest annotated superclass
    private static LayoutId getLayoutId(Class<?> clazz) {
        // Checks the class itself first, then walks the superclasses until one is annotated or
        // getSuperclass returns null past Object.
        LayoutId layoutId = clazz.getAnnotation(LayoutId.class);
        if (layoutId == null) {
            Class<?> s = clazz.getSuperclass();
            while (s != null) {
                layoutId = s.getAnnotation(LayoutId.class);
                if (layoutId != null) {
                    break;
                }
                s = s.getSuperclass();
            }
        }
        return layoutId;
    }

    public void initWithDialog(Dialog dialog) {
        LayoutId layoutId = getLayoutId(this.getClass());
        // Only the annotation's presence is checked here; the dialog supplies the views.
        if (layoutId == null) {
            throw new IllegalStateException("LayoutId annotation is missing");
        }
        initializeViews(dialog, widgetHandler);
    }

    public View createView(LayoutInflater layoutInflater, ViewGroup parent) {
        LayoutId layoutId = getLayoutId(this.getClass());
        if (layoutId == null) {
            throw new IllegalStateException("LayoutId annotation is missing");
        }
        // The parent supplies layout parameters, but attachToRoot false leaves adding the view to
        // the caller.
        view = layoutInflater.inflate(layoutId.id(), parent, false);
        initializeViews(view, widgetHandler);
        return view;
    }

    protected abstract void initializeViews(View view, WidgetHandler widgetHandler);
    protected abstract void initializeViews(Dialog dialog, WidgetHandler widgetHandler);

    public void setWidgetHandler(WidgetHandler widgetHandler) {
        this.widgetHandler = widgetHandler;
    }
    
    /**
     * Updates the view of the accessor using the stored state Widget::state
     * Any change to the widgetState is reflected in the view. 
     * @param widgetHandler 
     */
    protected abstract void updateView(WidgetHandler widgetHandler);
    
    private boolean animating;
    
    protected void enableWaitingAnimation(boolean enabled, ImageView busyIndicator) {
        // Acts only on a change of state, so repeated calls with the same value do nothing.
        if (animating != enabled) {
            Animation anim = busyIndicator.getAnimation();
            if (enabled) {
                if (anim == null) {
                    // Shrinks to 70% around the centre over 500 ms and, with one reverse repeat,
                    // grows back, so one pulse lasts 1000 ms.
                    anim = new ScaleAnimation(1, .7f, 1, .7f, 
                            Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    anim.setRepeatCount(1);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setDuration(500);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // keep pulsing while still waiting
                            if (animating) {
                                // Restarting from onAnimationEnd loops the pulse for as long as
                                // animating stays true.
                                animation.start();
                            }
                        }
                    });
                    busyIndicator.setAnimation(anim);
                }
                animating = true;
                anim.start();
            } else {
                // Disabling only clears the flag; the running pulse finishes and is not restarted.
                animating = false;
            }
        }
    }

    public abstract int getType();

    public static void setImageEnabled(boolean enabled, ImageView img) {
        if (enabled) {
            img.setAlpha(0xff);
        } else {
            // Mutating first gives this view its own drawable state, so dimming to alpha 96 of 255
            // does not spill over to other users of the same drawable.
            img.getDrawable().mutate();
            img.setAlpha(96);
        }
    }
}
