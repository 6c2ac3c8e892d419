package com.sun.database.simpledatabase;

import java.util.Enumeration;

/**
   SimpleDatabase is the application package's interface to
   functions performed on collections of objects. A SimpleDatabase
   object is designed to store, and provide access to, objects of a 
   single class and its subclasses. For objects 
   of different classes, multiple SimpleDatabase objects must be used.
   Each SimpleDatabase object is created with a choice of which fields
   in the class are to become keys on which the objects can be searched
   for. This choice is made at creation time, and changes in this key
   choice constitute a schema change. After the choice of keys, AccessMethod
   instances must be assigned to the keys of the SimpleDatabase
   object. A trivial example of an access method would be the
   unique selection of an object by its id. More general AccessMethod
   subclasses support the notion of nonunique keys and supply 
   additional methods to traverse objects within key constraints. 
   @see com.sun.database.simpledatabase.AccessMethod
 */


public interface SimpleDatabase {

  /**
     This sets the access method to be used for the specified keyfield.
     The access method can be populated or not at the time of the
     assignment.  If there is already an assigned access method,
     it is replaced.
     <p>
     If the access method is populated, key values conflicting with
     pre-existing entries produce an AlreadyPopulatedException error.
     Setting or removing conflicting accessors should be done prior
     to object insertion -- the schema should not be changed after
     its data are inserted.
     <p>
   */
    public void useAccessMethod(String keyField, AccessMethod ac)
	throws NoSuchFieldException, AlreadyPopulatedException;

  /**
     This flushes the SimpleDatabase.
     Note that not all objectstores
     or accessmethods persist across abnormal terminations of a
     program. A subclass should override this if it implements persistent storage.
  */
    public void flushDatabase() throws IllegalAccessException;

  /**
     This destroys the SimpleDatabase to return its storage resources. 
     The user application should consider that no further access to
     the data elements of the SimpleDatabase is possible during or after
     the destroyDatabase method runs.
  */
    public void destroyDatabase() throws IllegalAccessException;

  /**
     This prepares the SimpleDatabase to terminate use of its 
     resources in an orderly fashion.
  */

    public void closeDatabase() throws java.lang.Throwable;


  /**
     This determines whether multiple occurrences of the same key will be
     allowed.  It must be called prior to the data insertion of any
     objects for its effects to be consistent in the presence of an
     enumeration of the elements of the access method.  </p>
  
     @see com.sun.database.simpledatabase.AccessMethod#allowDuplicates(boolean)
     @see com.sun.database.simpledatabase.SimpleDatabase#useAccessMethod(String, AccessMethod) 
  */

    public void allowDuplicates(int which, boolean duplicatesAllowed)
	throws ArrayIndexOutOfBoundsException,
	       DuplicateAlreadyStoredException;

    /**
     * Same as the index form, but the key tree is named by its key field; a name that matches no
     * key field is reported as NoSuchFieldException instead of an index error.
     */
    public void allowDuplicates(String key, boolean duplicatesAllowed)
	throws NoSuchFieldException,
	       DuplicateAlreadyStoredException;

  /**
     This determines whether multiple occurrences of the same key will be
     allowed.   @see com.sun.database.simpledatabase.AccessMethod#areDuplicatesAllowed()
  */

    public boolean areDuplicatesAllowed(String key)
	throws NoSuchFieldException;

  /**
     Returns the class of the objects stored in the SimpleDatabase.
  */
    public String whatClass();


  /**
     Inserts an object into the SimpleDatabase, returning its handle.
  */
    public int addObject(Object o)
	throws DuplicateEntryException, IllegalAccessException;

  /**
     The companion operation to addObject. 
    Use of this method removes the object from all of the key trees
    based on its keys. The data object identified by the specified
    handle is discarded.
  */
    public void deleteObject(int handle) 
	throws NoSuchObjectException, IllegalAccessException;

  /**
     Returns the object identified by the specified handle.
     @see com.sun.database.simpledatabase.ObjectStore
  */ 

    public Object getObject(int handle)
	throws NoSuchObjectException;

  /**
     Returns an enumeration of all of the elements in the SimpleDatabase.
     Note that the elements returned in this enumeration are arbitrarily
     ordered and cannot be presumed to be attached to any particular key.
  */   
    public Enumeration elements();

  /**
     Returns an enumeration of all of the elements in a key tree which
     contain the specified key value, where the tree to be searched
     is identified by its key index or key name.
  */   

    public Enumeration findList(int which, Object k)
	throws ArrayIndexOutOfBoundsException, NoSuchObjectException;

    /**
     * Name form of findList. NoSuchFieldException means the key name is unknown, while
     * NoSuchObjectException concerns the key value being searched for.
     */
    public Enumeration findList(String key, Object k)
	throws NoSuchFieldException, NoSuchObjectException;

  /**
     Finds the object which matches the specified key value.
     Throws an exception if there is not a matching object.
     This method should only be invoked on keys which are 
     unique, as otherwise ambiguous results are returned.
  */   
    public Object
	findObject(int which, Object k)
	throws ArrayIndexOutOfBoundsException, NoSuchObjectException;

    /**
     * Name form of findObject. The same uniqueness caveat applies: on a key that allows
     * duplicates, which match comes back is not defined here.
     */
    public Object
	findObject(String key, Object k)
	throws NoSuchFieldException, NoSuchObjectException;

  /**
     Finds the handle of the object which matches the specified key value.
     Throws an exception if there is not a matching object.
     This method should only be invoked on keys which are 
     unique, as otherwise ambiguous results are returned.
  */   
    public int
	findObjectHandle(int which, Object k)
	throws ArrayIndexOutOfBoundsException, NoSuchObjectException;

    /**
     * Name form of findObjectHandle, with the same uniqueness caveat as the index form.
     */
    public int
	findObjectHandle(String key, Object k)
	throws NoSuchFieldException, NoSuchObjectException;

    /**
     * Copies the objects held here into d through d's own insertion, so d's keys and duplicate
     * rules govern the result. The declared exceptions are the ones insertion into d can raise.
     */
    public void transferContentsTo(SimpleDatabase d)
	throws DuplicateEntryException, IllegalAccessException;
}
