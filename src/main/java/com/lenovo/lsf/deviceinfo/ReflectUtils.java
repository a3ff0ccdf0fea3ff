/*
 * Reflection helpers that call a method by name, on an instance or statically, and turn every
 * lookup or invocation failure into a logged null. A null return can therefore mean failure, a
 * null result or a void method.
 */
package com.lenovo.lsf.deviceinfo;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtils {
	
	public static Object invokeMethod(Object instance, String methodName, Class<?>[] parameterTypes, Object... args) {
		Object ret = null;
		try {
			// getDeclaredMethod searches only the object's own class, not its superclasses, so an
			// inherited method is not found and null is returned. setAccessible allows private
			// methods to be called.
			Method method = instance.getClass().getDeclaredMethod(methodName, parameterTypes);
			method.setAccessible(true); // to prevent the java access checking
			ret = method.invoke(instance, args);
		} catch (RuntimeException e) {
			Log.d("ReflectUtils", "e=" + e);
		} catch (NoSuchMethodException e) {
			Log.d("ReflectUtils", "e=" + e);
		} catch (IllegalAccessException e) {
			Log.d("ReflectUtils", "e=" + e);
		} catch (InvocationTargetException e) {
			Log.d("ReflectUtils", "e=" + e);
		}
		
		return ret;
	}
	
	public static Object invokeStaticMethod(String classPath, String methodName, Class<?>[] parameterTypes, Object... args) {
		Object ret = null;
		try {
			Class<?> clz = Class.forName(classPath);
			Method method = clz.getDeclaredMethod(methodName, parameterTypes);
			method.setAccessible(true); // to prevent the java access checking
			// The null receiver makes this a static call. A missing class or method, or an
			// exception thrown inside the method, all end as null.
			ret = method.invoke(null, args);
		} catch (RuntimeException e) {
			Log.d("ReflectUtils", "e=" + e);
		} catch (ClassNotFoundException e) {
			Log.d("ReflectUtils", "e=" + e);
		} catch (NoSuchMethodException e) {
			Log.d("ReflectUtils", "e=" + e);
		} catch (IllegalAccessException e) {
			Log.d("ReflectUtils", "e=" + e);
		} catch (InvocationTargetException e) {
			Log.d("ReflectUtils", "e=" + e);
		}
		
		return ret;
	}
}
