package com.datastax.util.lang;

import com.alibaba.fastjson.JSON;

import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls methods named by text, as flows and the persistence hooks name them. Failures come back as
 * unchecked exceptions.
 */
public class ReflectUtil {

	private static final Map<String, Class<?>> PRIMITIVES = new HashMap<>();

	static {
		for (Class<?> c : new Class<?>[] { boolean.class, byte.class, char.class, short.class, int.class, long.class,
				float.class, double.class, void.class }) {
			PRIMITIVES.put(c.getName(), c);
		}
	}

	/**
	 * Calls className.methodName with the given parameter type names (null for a method without
	 * parameters). An instance method is called on a new instance of the class. Text values are
	 * converted to the parameter types.
	 */
	public static Object invokeMethod(String className, String methodName, String[] types, Object[] args) {
		Method method = findMethod(loadClass(className), methodName, types);
		if (method == null) {
			throw new IllegalArgumentException("no method " + className + "." + methodName
					+ (types == null ? "()" : "(" + String.join(", ", types) + ")"));
		}
		return invoke(method, args);
	}

	public static Object invokeStaticMethod(String className, String methodName, String[] types, Object[] args) {
		return invokeMethod(className, methodName, types, args);
	}

	/**
	 * Calls the first method of that name whose parameters take the given values.
	 */
	public static Object invokeMethod(String className, String methodName, Object[] args) {
		for (Method method : loadClass(className).getMethods()) {
			if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
				return invoke(method, args);
			}
		}
		throw new IllegalArgumentException("no method " + className + "." + methodName + " for these arguments");
	}

	public static Object invokeMethod(Method method, Object target) {
		try {
			return method.invoke(target);
		} catch (InvocationTargetException e) {
			throw unchecked(e.getCause());
		} catch (IllegalAccessException e) {
			throw unchecked(e);
		}
	}

	/**
	 * The public method with exactly these parameter types, or null.
	 */
	public static Method findMethod(Class<?> cls, String methodName, String[] types) {
		try {
			Class<?>[] parameterTypes = new Class<?>[types == null ? 0 : types.length];
			for (int i = 0; i < parameterTypes.length; i++) {
				parameterTypes[i] = loadClass(types[i]);
			}
			return cls.getMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException | IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The public method of that name without parameters, or null.
	 */
	public static Method findMethod(Class<?> cls, String methodName) {
		return findMethod(cls, methodName, null);
	}

	/**
	 * The field of that name declared by the class or a superclass, or null.
	 */
	public static Field findField(Class<?> cls, String fieldName) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	public static Object getField(Field field, Object target) {
		try {
			return field.get(target);
		} catch (IllegalAccessException e) {
			throw unchecked(e);
		}
	}

	private static Object invoke(Method method, Object[] args) {
		Class<?>[] parameterTypes = method.getParameterTypes();
		Object[] values = new Object[parameterTypes.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = convert(args[i], parameterTypes[i]);
		}
		try {
			Object target = Modifier.isStatic(method.getModifiers()) ? null
					: method.getDeclaringClass().getDeclaredConstructor().newInstance();
			return method.invoke(target, values);
		} catch (InvocationTargetException e) {
			throw unchecked(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw unchecked(e);
		}
	}

	/**
	 * Every flow value arrives as text: it is turned into the number, boolean, character or JSON
	 * array/object the parameter takes, a ";"-separated text into an array of the parameter's element
	 * type and a JSON object text into a Map; an empty text is null for a parameter that is neither
	 * primitive nor a String.
	 */
	private static Object convert(Object value, Class<?> type) {
		if (!(value instanceof String) || type.isInstance(value)) {
			return value;
		}
		String text = ((String) value).trim();
		if (text.isEmpty() && !type.isPrimitive()) {
			return null;
		}
		if (JSON.class.isAssignableFrom(type)) {
			return JSON.parse(text);
		}
		if (Map.class.isAssignableFrom(type)) {
			return JSON.parseObject(text);
		}
		if (type.isArray()) {
			String[] parts = text.split(";");
			Object array = Array.newInstance(type.getComponentType(), parts.length);
			for (int i = 0; i < parts.length; i++) {
				Array.set(array, i, convert(parts[i], type.getComponentType()));
			}
			return array;
		}
		switch (box(type).getSimpleName()) {
		case "Integer": return Integer.valueOf(text);
		case "Long": return Long.valueOf(text);
		case "Double": return Double.valueOf(text);
		case "Float": return Float.valueOf(text);
		case "Short": return Short.valueOf(text);
		case "Byte": return Byte.valueOf(text);
		case "Boolean": return Boolean.valueOf(text);
		case "Character": return text.charAt(0);
		default: return value;
		}
	}

	private static boolean accepts(Class<?>[] parameterTypes, Object[] args) {
		if (parameterTypes.length != (args == null ? 0 : args.length)) {
			return false;
		}
		for (int i = 0; i < parameterTypes.length; i++) {
			if (args[i] != null && !box(parameterTypes[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> type) {
		return MethodType.methodType(type).wrap().returnType();
	}

	private static Class<?> loadClass(String name) {
		if (PRIMITIVES.containsKey(name)) {
			return PRIMITIVES.get(name);
		}
		try {
			if (name.endsWith("[]")) {
				return Array.newInstance(loadClass(name.substring(0, name.length() - 2)), 0).getClass();
			}
			return Class.forName(name, true, classLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static ClassLoader classLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : ReflectUtil.class.getClassLoader();
	}

	private static RuntimeException unchecked(Throwable e) {
		return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
	}
}
