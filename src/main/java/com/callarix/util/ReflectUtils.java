package com.callarix.util;

import java.lang.reflect.Field;

/**
 * Reads fields that a class doesn't expose, e.g. a Toast's private window parameters.
 */
public class ReflectUtils {

	/**
	 * The value of the named field, declared on the object's class or a superclass; null when no such field exists.
	 */
	public static Object getField(Object object, String name) throws IllegalAccessException {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}
}
