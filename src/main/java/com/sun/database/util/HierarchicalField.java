package com.sun.database.util;

import java.lang.reflect.Field;
import java.util.Vector;

/**
   A HierarchicalField names a public field which is reached from a
   class through a dotted path of public fields, such as "address.zip".
   Its values are read through that path, as java.lang.reflect.Field
   reads a field of the object itself.
 */

public class HierarchicalField {

    public HierarchicalField(Class c, String fieldPath)
	throws NoSuchFieldException
    {
	Vector leading = new Vector();
	int dot;
	while((dot = fieldPath.indexOf('.')) >= 0) {
	    Field f = c.getField(fieldPath.substring(0, dot));
	    leading.addElement(f);
	    c = f.getType();
	    fieldPath = fieldPath.substring(dot + 1);
	}
	field = c.getField(fieldPath);
	path = new Field[leading.size()];
	leading.copyInto(path);
    }

    public Object get(Object o)
	throws IllegalArgumentException, IllegalAccessException
    {
	return field.get(owner(o));
    }

    public int getInt(Object o)
	throws IllegalArgumentException, IllegalAccessException
    {
	return field.getInt(owner(o));
    }

    public short getShort(Object o)
	throws IllegalArgumentException, IllegalAccessException
    {
	return field.getShort(owner(o));
    }

    public long getLong(Object o)
	throws IllegalArgumentException, IllegalAccessException
    {
	return field.getLong(owner(o));
    }

    public boolean getBoolean(Object o)
	throws IllegalArgumentException, IllegalAccessException
    {
	return field.getBoolean(owner(o));
    }

    public char getChar(Object o)
	throws IllegalArgumentException, IllegalAccessException
    {
	return field.getChar(owner(o));
    }

    public double getDouble(Object o)
	throws IllegalArgumentException, IllegalAccessException
    {
	return field.getDouble(owner(o));
    }

/**
 * Follows the path from the stored object to the object which
 * holds the field.
 */
    private Object owner(Object o)
	throws IllegalArgumentException, IllegalAccessException
    {
	for(int i = 0; i < path.length; i++) {
	    o = path[i].get(o);
	}
	return o;
    }

    // the fields leading to the object which holds the field
    private Field[] path;

    private Field field;
}
