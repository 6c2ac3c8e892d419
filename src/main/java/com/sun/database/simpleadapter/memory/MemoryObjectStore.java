package com.sun.database.simpleadapter.memory;

import com.sun.database.simpledatabase.ObjectStorePrtl;
import com.sun.database.util.HierarchicalField;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class MemoryObjectStore extends ObjectStorePrtl
    implements Serializable
{
/*
 * Free-handle management uses a lookahead; it does not currently shrink,
 * and only 50 unused handles can be held at one time.
 */
    private static final String sccs_id = "1.3";

    public MemoryObjectStore(Class c) {
	classInStore = c;
	objectList = new Vector();
	lookaheadIsEmpty = true;
	lookaheadOverflow = false;
    }

    public void destroyObjectStore() 
	throws IllegalAccessException
    {
	objectList = null;
	classInStore = null;
    }

    public String whatClass() {
        return classInStore.toString();
    }

    public Class getClassInStore() {
	return classInStore;
    }

    public int insertObject(Object o)
	throws IllegalAccessException
    {
	int nextHandle = reserveNextRecord();

	// a reused handle keeps its own slot
	if(nextHandle < objectList.size()) {
	    objectList.setElementAt(o, nextHandle);
	} else {
	    objectList.insertElementAt(o, nextHandle);
	}
	databaseSize++;
	return nextHandle;
    }

    public void removeObject(int handle) {
	databaseSize--;
	objectList.setElementAt(null, handle);
	addToLookahead(handle);
    }

    public Object getObjectFieldValue(HierarchicalField f, int handle) {
	Object o = objectList.elementAt(handle);

	try {
	    return f.get(o);
	} catch (IllegalAccessException e) {
	    e.printStackTrace();
	    return null;
	}
    }

    /*
     * We need a getObjectField* call for each of the primitive types.
     * Java primitive types are not instances of Object, so only the
     * primitive-specific getter can return these values without boxing.
     */
    public long getObjectFieldLong(HierarchicalField f, int handle) {
	Object o = objectList.elementAt(handle);
	long aField = 0;

	try {
	    aField = f.getLong(o);
	} catch (IllegalAccessException e) {
	    e.printStackTrace();
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	}
	return aField;
    }

    public int getObjectFieldInt(HierarchicalField f, int handle) {
	Object o = objectList.elementAt(handle);
	int aField = 0;

	try {
	    aField = f.getInt(o);
	} catch (IllegalAccessException e) {
	    e.printStackTrace();
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	}
	return aField;
    }

    public short getObjectFieldShort(HierarchicalField f, int handle) {
	Object o = objectList.elementAt(handle);
	short aField = 0;

	try {
	    aField = f.getShort(o);
	} catch (IllegalAccessException e) {
	    e.printStackTrace();
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	}
	return aField;
    }

    public boolean getObjectFieldBoolean(HierarchicalField f, int handle) {
	Object o = objectList.elementAt(handle);
	boolean aField = false;

	try {
	    aField = f.getBoolean(o);
	} catch (IllegalAccessException e) {
	    e.printStackTrace();
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	}
	return aField;
    }

    public double getObjectFieldDouble(HierarchicalField f, int handle) {
	Object o = objectList.elementAt(handle);
	double aField = 0.0;

	try {
	    aField = f.getDouble(o);
	} catch (IllegalAccessException e) {
	    e.printStackTrace();
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	}
	return aField;
    }

    public char getObjectFieldChar(HierarchicalField f, int handle) {
	Object o = objectList.elementAt(handle);
	char aField = 0;

	try {
	    aField = f.getChar(o);
	} catch (IllegalAccessException e) {
	    e.printStackTrace();
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	}
	return aField;
    }

    public Object getObject(int handle)
	throws ArrayIndexOutOfBoundsException
    {
	return objectList.elementAt(handle);
    }

    public Object getFirstObject() 
	throws NoSuchElementException
    {
	objectElements = objectList.elements();
	return objectElements.nextElement();
    }

    public Object getNextObject() 
	throws NoSuchElementException
    {
	if (objectElements == null) {
	    objectElements = objectList.elements();
	}

	try {
	    return objectElements.nextElement();
	} catch (NoSuchElementException e) {
	    objectElements = null;
	    throw e;
	}
    }

    public boolean hasMoreObjects() {
	
	if (objectElements == null) {
	    objectElements = objectList.elements();
	}
	boolean moreExist = objectElements.hasMoreElements();
	if (!moreExist) {
	    objectElements = null;
	}
	return moreExist;
    }

    // ---------------------------------------------
    //  Handle management
    // ---------------------------------------------

    private int reserveNextRecord() {
	int nextRecord = getNextRecord();
	markUnavailable();
	if(nextRecord > lastRecord) {
	    lastRecord = nextRecord;
	}
	return nextRecord;
    }

    /**
     * Return the next available handle. Choose it from the lookahead
     * if the lookahead is available, in which case it is drawn FIFO;
     * if not, then repopulate lookahead and pick.
     */
    private int getNextRecord() {
	if(lookaheadIsEmpty) {
	    return repopulateLookahead();
        } else {
	    for(currentLookaheadRecord = 0;
		currentLookaheadRecord < LOOKAHEADSIZE;
		currentLookaheadRecord++) {
	        if(lookahead[currentLookaheadRecord] == UNAVAILABLE) {
		    // keep looking
		} else {
		    if(currentLookaheadRecord == (LOOKAHEADSIZE - 1)) {
			lookaheadIsEmpty = true;
		    }
		    // lookahead[currentLookaheadRecord] is valid
		    break;
		}
	    }
	    return lookahead[currentLookaheadRecord];
	}
    }

// Can't currently hold more than 50 free handles at a time.

/**
 * Mark the current lookahead slot as used.
 */
    private void markUnavailable() {
	lookahead[currentLookaheadRecord] = UNAVAILABLE;
    }

    private void markAvailable(int handle) {
	lookahead[currentLookaheadRecord] = handle;
    }

/**
 * Add this handle to the lookahead queue. Declare an overflow
 * if the lookahead queue is full already.
 */
    private void addToLookahead(int handle) {
	if(currentLookaheadRecord < 0 ) {
	    lookaheadOverflow = true;
	} else {
	    markAvailable(handle);
	    currentLookaheadRecord--;
	    lookaheadIsEmpty = false;
	}
    }

/**
 * Loads lookahead with the next available handles.
 * Checks overflow status to scan for freed handles
 * that did not fit in the lookahead.
 */
    private int repopulateLookahead() {
	if(!lookaheadOverflow) {
	    initializeLookahead();
	} else {
	    exhaustiveFillLookahead();
	}
	return getNextRecord();
    }

    private void initializeLookahead() {
	int nextHandle = lastRecord + 1;
	for(int currentLookaheadRecord = 0;
	    currentLookaheadRecord < LOOKAHEADSIZE;
	    currentLookaheadRecord++, nextHandle++) {
	    lookahead[currentLookaheadRecord] = nextHandle;
	}
	lookaheadIsEmpty = false;
	lookaheadOverflow = false;
    }

    private void exhaustiveFillLookahead() {
	int nextLookaheadRecord = 0;

	for( int currentLookaheadRecord = 0;
	     currentLookaheadRecord < LOOKAHEADSIZE;
	     currentLookaheadRecord++) {
	    lookaheadOverflow = false;
	    for(; nextLookaheadRecord < objectList.size();
		nextLookaheadRecord++) {
		lookaheadOverflow = true;
		if(getObject(nextLookaheadRecord) == null) {
		    break;
		}
	    }
	    
	    lookahead[currentLookaheadRecord] = nextLookaheadRecord++;	
	}
	lookaheadIsEmpty = false;
    }

    public String getClassVersion() {
        return sccs_id;
    }

    private int databaseSize =	0;
    private Enumeration objectElements;

/**
 * Store a certain subset of available handles in a lookahead queue,
 * to improve speeds.
 */
    static final int LOOKAHEADSIZE = 50;
    private int lookahead[] = new int[LOOKAHEADSIZE];

/**
 * index of the current lookahead slot; starts before the first slot.
 */    
    private int currentLookaheadRecord = -1;

/**
 * used for testing for what the next handle should be
 */
    private int lastRecord = -1;

/** a flag indicating whether the lookahead queue is empty or not. */
    private boolean lookaheadIsEmpty;

/**
 * a flag indicating whether a removed handle could not be added
 * to the lookahead queue.
 */
    private boolean lookaheadOverflow;
   
/**
 * indication that a handle is used, and thus unavailable.
 */
    static final int UNAVAILABLE = -1;

    private Vector objectList;

    private Class classInStore;
}
