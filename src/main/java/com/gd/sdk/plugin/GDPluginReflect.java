/*
 * Reflection helpers that load plugin classes through a DexClassLoader, create instances and call
 * instance or static methods by name. Every helper catches any Exception, prints its stack trace
 * and carries on, so callers see a failure only as a null or otherwise unchanged result and must
 * check it. The loadMethod and loadStaticMethod overloads that take an error code first store the
 * given callback in the shared static field, then pass that code to it if the lookup or call
 * fails.
 */
package com.gd.sdk.plugin;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class GDPluginReflect {
	/**
	 * Overwritten by every error-reporting overload, even with null, so it holds the callback from
	 * the most recent such call.
	 */
	public static GDPluginLoadErrorCallback mGDPluginLoadErrorCallback;

	/**
	 * Returns null when the class cannot be found or loaded.
	 */
	public static Class<?> loadClass(DexClassLoader loader, String className) {
		try {
			return loader.loadClass(className);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Class.newInstance needs an accessible no-argument constructor; for private constructors use
	 * loadClassCtor, which calls setAccessible first.
	 */
	public static Object loadNewInstance(DexClassLoader loader, String className) {
		try {
			return loader.loadClass(className).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object loadNewInstance(DexClassLoader loader, Class<?> clazz) {
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object loadNewInstance(DexClassLoader loader, Class<?> clazz, Class<?>[] argsClass, Object[] argsArgs) {
		try {
			// The declared constructor's parameter types must match argsClass exactly;
			// setAccessible lets a private or package-private constructor be called.
			Constructor<?> constructor = clazz.getDeclaredConstructor(argsClass);
			constructor.setAccessible(true);
			return constructor.newInstance(argsArgs);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object loadClassCtor(DexClassLoader loader, String className) {
		try {
			Constructor<?> constructor = loader.loadClass(className).getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object loadClassCtor(DexClassLoader loader, String className, Class<?>[] argsClass, Object[] argsArgs) {
		try {
			Constructor<?> constructor = loader.loadClass(className).getDeclaredConstructor(argsClass);
			constructor.setAccessible(true);
			return constructor.newInstance(argsArgs);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Besides invoking the method, records the callback for later reporting and calls
	 * onPluginLoadError(error) on any failure.
	 */
	public static Object loadMethod(Object obj, String methodName, Class<?>[] argsClass, Object[] argsArgs, int error, GDPluginLoadErrorCallback gdPluginLoadErrorCallback) {
		mGDPluginLoadErrorCallback = gdPluginLoadErrorCallback;
		try {
			// getMethod finds only public methods, inherited ones included, and needs exact
			// parameter types, so an int parameter must be given as int.class, not Integer.class.
			Method method = obj.getClass().getMethod(methodName, argsClass);
			method.setAccessible(true);
			// Exceptions thrown inside the invoked method arrive wrapped in
			// InvocationTargetException, so a failure in plugin code also reaches the catch and
			// the callback; a void method also yields null here.
			return method.invoke(obj, argsArgs);
		} catch (Exception e) {
			if (mGDPluginLoadErrorCallback != null) {
				mGDPluginLoadErrorCallback.onPluginLoadError(error);
			}
			e.printStackTrace();
			return null;
		}
	}

	public static Object loadMethod(Object obj, String methodName, Class<?>[] argsClass, Object[] argsArgs) {
		try {
			Method method = obj.getClass().getMethod(methodName, argsClass);
			method.setAccessible(true);
			return method.invoke(obj, argsArgs);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object loadMethod(Object obj, String methodName) {
		try {
			Method method = obj.getClass().getMethod(methodName);
			method.setAccessible(true);
			return method.invoke(obj);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Resolves the method on classSrc rather than on obj's runtime class, so a method declared on
	 * a chosen class can be found; obj is the receiver passed to invoke.
	 */
	public static Object loadMethod(Class<?> classSrc, Object obj, String methodName, Class<?>[] argsClass, Object[] argsArgs) {
		try {
			Method method = classSrc.getMethod(methodName, argsClass);
			method.setAccessible(true);
			return method.invoke(obj, argsArgs);
		} catch (Exception e) {
			e.printStackTrace();
			return argsArgs;
		}
	}

	public static void loadStaticMethod(DexClassLoader loader, String className, String methodName) {
		try {
			Class<?> clzz = loader.loadClass(className);
			Method method = clzz.getMethod(methodName);
			// A null receiver is only valid for a static method; an instance method fails here and
			// is caught.
			method.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadStaticMethod(DexClassLoader loader, String className, String methodName, Class<?>[] argsClass, Object[] argsArgs) {
		try {
			Class<?> clzz = loader.loadClass(className);
			Method method = clzz.getMethod(methodName, argsClass);
			method.invoke(null, argsArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same lookup and call as the overload above, plus storing the callback and reporting the
	 * error code to it on failure.
	 */
	public static void loadStaticMethod(DexClassLoader loader, String className, String methodName, Class<?>[] argsClass, Object[] argsArgs, int error, GDPluginLoadErrorCallback gdPluginLoadErrorCallback) {
		mGDPluginLoadErrorCallback = gdPluginLoadErrorCallback;
		try {
			Class<?> clzz = loader.loadClass(className);
			Method method = clzz.getMethod(methodName, argsClass);
			method.invoke(null, argsArgs);
		} catch (Exception e) {
			if (mGDPluginLoadErrorCallback != null) {
				mGDPluginLoadErrorCallback.onPluginLoadError(error);
			}
			e.printStackTrace();
		}
	}

	public static void loadStaticMethod(DexClassLoader loader, Class<?> classSrc, String methodName) {
		try {
			Method method = classSrc.getMethod(methodName);
			method.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadStaticMethod(DexClassLoader loader, Class<?> classSrc, String methodName, Class<?>[] argsClass, Object[] argsArgs) {
		try {
			Method method = classSrc.getMethod(methodName, argsClass);
			method.invoke(null, argsArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
