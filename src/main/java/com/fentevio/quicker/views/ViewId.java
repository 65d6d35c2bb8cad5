/*
 * Marks a holder field to receive the view with this resource id, read by reflection at runtime.
 */
package com.fentevio.quicker.views;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {
	int id();
}
