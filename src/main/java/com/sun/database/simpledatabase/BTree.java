package com.sun.database.simpledatabase;

import java.util.Enumeration;

/**
   Abstract base class for all access methods
   which find objects based on keys.  Subclasses implementing
   mappings from object keys to object handles, for example,
   should be declared as specific instances of the underlying
   class BTree. @see AccessMethod for class
   usage information.
 */

public abstract class BTree implements AccessMethod {

  /**
     Finds the link of the target object.
   */
    public abstract int findLink(Object k) throws NoSuchObjectException;

  /**
     Finds the enumeration.
   */
    public abstract Enumeration findEnumeration(Object key)
	throws NoSuchObjectException;

  /**
     Removes the specified link.
   */
    public abstract void removeLink(int linkval) throws NoSuchObjectException;


  /**
     Inserts the specified link.
   */
    public abstract void insertLink(int linkval)
	throws DuplicateEntryException,
	       ArrayIndexOutOfBoundsException,
	       IllegalAccessException;

  /**
     Returns true if duplicates are allowed.
  */
    public abstract boolean areDuplicatesAllowed();

  /**
     Use this to allow or disallow storing multiple mappings of objects
     which have identical keys.
     @see com.sun.database.simpledatabase.SimpleDatabase#allowDuplicates(int, boolean)
  */
    public abstract void allowDuplicates(boolean duplicatesAllowed)
	throws DuplicateAlreadyStoredException;

  /**
     Use this at destroy time. This removes any elements which were added
     to the access method and releases its resources. Use of the
     access method after a destroyAccessMethod operation is not permitted.
  */
    public abstract void destroyAccessMethod() throws IllegalAccessException;

}
