/*
 * Inflates a view from the @LayoutId of the holder class or its nearest annotated superclass, tags
 * the root with the holder, then injects child views into fields marked @ViewId. bindView only
 * stores the item.
 */
package com.fentevio.quicker.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public class ViewHolder<I> {
	protected I mItem;
	
	public ViewHolder() {
		super();
	}
	
	/**
	 * Reads only fields declared on the runtime class itself. An id that is not found leaves the
	 * field null, and any reflection error is rethrown as IllegalArgumentException.
	 */
	public void initChildViews(View rootView) {
		try {
			Class<?> clazz = getClass();
			
			Field[] declaredFields = clazz.getDeclaredFields();
			
			for (int i = 0; i < declaredFields.length; i++) {
				Field f = declaredFields[i];
				ViewId viewId = f.getAnnotation(ViewId.class);
				
				if (viewId != null) {
					f.setAccessible(true);
					f.set(this, rootView.findViewById(viewId.id()));
				}
			}
		}
		catch (Exception ex) {
			throw new IllegalArgumentException("Cannot find init views", ex);
		}
	}
	
	public void bindView(int position, I item, Object... tag) {
		mItem = item;
	}
	
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		LayoutId layoutId = getLayoutId(getClass());
		if (layoutId == null) {
			throw new IllegalStateException("LayoutId annotation is missing");
		}
		
		View rootView = inflater.inflate(layoutId.id(), parent, false);
		rootView.setTag(this);
		
		initChildViews(rootView);

		return rootView;
	}
	
	/**
	 * Checks the class first, then walks up the superclasses; it returns null if no class has the
	 * annotation.
	 */
	private static LayoutId getLayoutId(Class<?> clazz) {
		LayoutId layoutId = clazz.getAnnotation(LayoutId.class);
		if (layoutId == null) {
			Class<?> parent = clazz.getSuperclass();
			while (parent != null) {
				layoutId = parent.getAnnotation(LayoutId.class);
				if (layoutId != null) return layoutId;
				
				parent = parent.getSuperclass();
			}
		}
		
		return layoutId;
	}
}
