/*
 * Reads and writes a named field of an object by reflection. findField locates the field, which is
 * then made accessible and read or written. Access and argument errors are printed rather than
 * thrown, so a failed read returns null.
 */
package com.valvato.library.util;

import java.lang.reflect.Field;

import com.valvato.library.util.base.TagLogger;

public final class ReflectUtil extends TagLogger {
	
	public static void setFieldValue(Object obj, String field, Object value) {
		Field inputField = findField(obj, field);
		if (inputField == null) {
			return;
		}

		try {
			inputField.setAccessible(true);
			inputField.set(obj, value);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	public static Object getFieldValue(Object obj, String field) {
		Object value = null;
		
		Field inputField = findField(obj, field);
		if (inputField == null) {
			return null;
		}
		
		try {
			inputField.setAccessible(true);
			value = inputField.get(obj);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return value;
	}
	
	public static Field findField(Object target, String strField) {
    	Class<? extends Object> clazz = target.getClass();
		
    	Field field = null;
		// The search starts at the runtime class and walks through the superclasses up to Object,
		// so inherited private fields are found. It returns null when no class in that chain
		// declares the name.
		while (clazz != Object.class) {
			try {
				field = clazz.getDeclaredField(strField);
				break;
			} catch (Exception e) {
				clazz = clazz.getSuperclass();
				continue;
			}
		}
		
		return field;
	}
    

    protected ReflectUtil() {
        super(null);
    }
}
