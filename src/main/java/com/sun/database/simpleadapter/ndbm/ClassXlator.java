package com.sun.database.simpleadapter.ndbm;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

/**
 * Translates the objects of one class to records and back. A record
 * is the object's handle, then the value of each of the fields, as
 * String.valueOf gives it, joined by the delimiter.
 */

class ClassXlator {

    ClassXlator(String delimiter, Class c, Field[] fields) {
	this.delimiter = delimiter;
	classInStore = c;
	this.fields = fields;
    }

/**
 * Returns the place of the field in a record; the handle is field 0.
 */
    int getFieldNumber(Field f)
	throws NoSuchFieldException
    {
	for(int i = 0; i < fields.length; i++) {
	    if(fields[i].equals(f)) {
		return i + 1;
	    }
	}
	throw new NoSuchFieldException("ClassXlator: " + f.getName() +
				       " is not a field of " + classInStore);
    }

    String getRecordFromObject(Object o, int handle)
	throws IllegalAccessException
    {
	StringBuffer record = new StringBuffer(String.valueOf(handle));
	for(int i = 0; i < fields.length; i++) {
	    record.append(delimiter).append(String.valueOf(fields[i].get(o)));
	}
	return record.toString();
    }

/**
 * Builds a new object through the class's public no-argument
 * constructor and sets each field from its text in the record.
 */
    Object getObjectFromRecord(String record)
	throws InstantiationException, IllegalAccessException,
	       InvocationTargetException, NoSuchMethodException
    {
	Object o;
	try {
	    o = classInStore.getConstructor(new Class[0])
		.newInstance(new Object[0]);
	} catch (NoSuchMethodException e) {
	    throw new InstantiationException
		("ClassXlator: " + classInStore +
		 " has no public no-argument constructor.");
	}
	String[] values = split(record, delimiter);
	for(int i = 0; i < fields.length; i++) {
	    fields[i].set(o, valueOf(fields[i].getType(), values[i + 1]));
	}
	return o;
    }

/**
 * Turns the text of a field back into a value of its type: a
 * primitive through its wrapper, any other type through its
 * constructor taking one String.
 */
    private static Object valueOf(Class type, String text)
	throws InstantiationException, IllegalAccessException,
	       InvocationTargetException, NoSuchMethodException
    {
	if(type == Character.TYPE || type == Character.class) {
	    return new Character(text.charAt(0));
	}
	for(int i = 0; i < primitives.length; i++) {
	    if(type == primitives[i]) {
		type = wrappers[i];
	    }
	}
	return type.getConstructor(new Class[] { String.class })
	    .newInstance(new Object[] { text });
    }

/**
 * Splits a record on the whole delimiter, not on its characters.
 */
    static String[] split(String record, String delimiter) {
	Vector values = new Vector();
	int start = 0, end;
	while((end = record.indexOf(delimiter, start)) >= 0) {
	    values.addElement(record.substring(start, end));
	    start = end + delimiter.length();
	}
	values.addElement(record.substring(start));
	String[] result = new String[values.size()];
	values.copyInto(result);
	return result;
    }

    private static final Class[] primitives = {
	Boolean.TYPE, Byte.TYPE, Short.TYPE, Integer.TYPE,
	Long.TYPE, Float.TYPE, Double.TYPE };
    private static final Class[] wrappers = {
	Boolean.class, Byte.class, Short.class, Integer.class,
	Long.class, Float.class, Double.class };

    private String delimiter;

    private Class classInStore;

    private Field[] fields;
}
