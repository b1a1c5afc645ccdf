package org.egret.android.util;

import java.lang.reflect.Method;

/**
 * Stand-in for the Egret runtime's reflection helper: whether an object has a method, and calling
 * it.
 */
public class l {

	public static boolean a(Object target, String name, Class[] types) {
		return find(target, name, types) != null;
	}

	public static Object a(Object target, String name, Class[] types, Object[] args) {
		Method method = find(target, name, types);
		if (method == null) {
			return null;
		}
		try {
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Method find(Object target, String name, Class[] types) {
		try {
			return target.getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
}
