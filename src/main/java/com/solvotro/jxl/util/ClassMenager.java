package com.solvotro.jxl.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Reflection helpers for the annotated bean fields and their accessors.
 */
public class ClassMenager {
	/**
	 * Maps each field name to its annotations of the named type, for the fields that carry one.
	 * superLevels is how many superclasses above cls are searched too: 0 searches cls's own fields
	 * only.
	 */
	public static HashMap<String, List<Annotation>> getAnnotations(Class<?> cls, int superLevels,
			String annotationClassName) {
		HashMap<String, List<Annotation>> map = new HashMap<>();
		for (Class<?> c = cls; c != null && superLevels >= 0; c = c.getSuperclass(), superLevels--) {
			for (Field field : c.getDeclaredFields()) {
				for (Annotation ann : field.getAnnotations()) {
					if (ann.annotationType().getName().equals(annotationClassName)) {
						map.computeIfAbsent(field.getName(), k -> new ArrayList<>()).add(ann);
					}
				}
			}
		}
		return map;
	}

	public static Field getField(Class<?> cls, String fieldName) {
		try {
			return cls.getDeclaredField(fieldName);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Throws IllegalArgumentException when cls has no such getter, as for a boolean field with
	 * only an is getter.
	 */
	public static Method getGetMethod(Class<?> cls, String fieldName) {
		return getMethod(cls, "get" + upperFirst(fieldName));
	}

	public static Method getIsMethod(Class<?> cls, String fieldName) {
		return getMethod(cls, "is" + upperFirst(fieldName));
	}

	/**
	 * The public one-argument method named set followed by the field name.
	 */
	public static Method getSetMethod(Class<?> cls, String fieldName) {
		String name = "set" + upperFirst(fieldName);
		for (Method method : cls.getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
				return method;
			}
		}
		throw new IllegalArgumentException(cls.getName() + " has no method " + name);
	}

	/**
	 * Converts text to the setter's parameter type and calls the setter. A value that cannot be
	 * converted or set is logged, and the field keeps its value.
	 */
	public static void setMethod(Object instance, Method method, String text, SimpleDateFormat sdf) {
		Class<?> type = method.getParameterTypes()[0];
		try {
			Object value = text;
			if (type == int.class || type == Integer.class) {
				value = Integer.valueOf(text);
			} else if (type == long.class || type == Long.class) {
				value = Long.valueOf(text);
			} else if (type == short.class || type == Short.class) {
				value = Short.valueOf(text);
			} else if (type == byte.class || type == Byte.class) {
				value = Byte.valueOf(text);
			} else if (type == float.class || type == Float.class) {
				value = Float.valueOf(text);
			} else if (type == double.class || type == Double.class) {
				value = Double.valueOf(text);
			} else if (type == boolean.class || type == Boolean.class) {
				value = Boolean.valueOf(text);
			} else if (type == Date.class) {
				// sdf is null until ExcelReader.setDateParser is called, and the failure is logged.
				value = sdf.parse(text);
			}
			method.invoke(instance, value);
		} catch (Exception e) {
			Loger.error(e);
		}
	}

	private static Method getMethod(Class<?> cls, String name) {
		try {
			return cls.getMethod(name);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String upperFirst(String fieldName) {
		return fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
	}
}
