package com.sun.database.simpledatabase;

import com.sun.database.util.HierarchicalField;

import java.util.NoSuchElementException;

/**
   Abstract base class for the basic object store functionality.
   Subclasses must implement the abstract methods below; setAttribute
   does nothing by default. Note that the object store may be "paged" -
   some of its methods bring in one page of the repository at a time
   from their source. Examples are the hasMoreObjects and getNextObject
   methods.
*/

public abstract class ObjectStorePrtl implements ObjectStore {

  /**
     Returns true if the object store is paged in some way and 
     contains more data.
  */ 
    public abstract boolean hasMoreObjects();

  /**
     Returns the next stored object
  */
    public abstract Object getNextObject()
	throws NoSuchElementException;

  /**
     Returns the first stored object
  */
    public abstract Object getFirstObject()
	throws NoSuchElementException;

  /**
     Returns the object which matches the specified handle. 
  */
    public abstract Object getObject(int handle);

  /**
     Returns the value of the specified field.
  */
    public abstract Object getObjectFieldValue(HierarchicalField f,
					       int handle);
  /**
     Returns the value of the specified field if it is an int. 
  */
    public abstract int getObjectFieldInt(HierarchicalField f, int handle);

  /**
     Returns the value of the specified field if it is a short. 
  */
    public abstract short getObjectFieldShort(HierarchicalField f, int handle);

  /**
     Returns the value of the specified field if it is a long. 
  */
    public abstract long getObjectFieldLong(HierarchicalField f, int handle);

  /**
     Returns the value of the specified field if it is boolean. 
  */
    public abstract boolean getObjectFieldBoolean(HierarchicalField f,
						  int handle);

  /**
     Returns the value of the specified field if it is a char. 
  */
    public abstract char getObjectFieldChar(HierarchicalField f, int handle);

  /**
     Returns the value of the specified field if it is a double. 
  */
    public abstract double getObjectFieldDouble(HierarchicalField f,
						int handle);

  /**
     Eliminates the specified object.
  */
    public abstract void removeObject(int objectHandle);

  /**
     Inserts an object into the object store and returns its handle
     for later access. Subclasses with sufficient information can verify
     that the input type is validated.
  */
    public abstract int insertObject(Object o) throws IllegalAccessException;

  /**
     Identifies the class which is stored by this object store.
  */
    public abstract String whatClass();

  /**
     Use this at destroy time. This removes any elements which were added
     to the object store and releases its resources. Use of the
     ObjectStore after a destroyObjectStore operation is not permitted.
  */
    public abstract void destroyObjectStore() throws IllegalAccessException;

  /**
     Sets the specified attribute for the object store. These
     attributes are specific to the object store subclass, and this method
     can be ignored if it isn't meaningful for a particular subclass. 
     By default, it does nothing.
  */
    public void setAttribute(int attribute, int value) {}

}
