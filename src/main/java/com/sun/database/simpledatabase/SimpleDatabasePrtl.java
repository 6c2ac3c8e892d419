package com.sun.database.simpledatabase;

import com.sun.database.util.HierarchicalField;

import java.util.Enumeration;

/**
   Partial SimpleDatabase implementation which keeps one access
   method per key field and delegates storage to an ObjectStore.
   Changes to its keys or key types after object insertion are
   not supported.
*/

public abstract class SimpleDatabasePrtl implements SimpleDatabase {    
    protected ObjectStore objectStore;
    /**
     * Indexed in step with keyFieldStrings: the position findMatchingKeyfield returns for a name
     * selects that key's access method here. An entry may be null until useAccessMethod assigns
     * one.
     */
    protected AccessMethod keyTree[];
    /**
     * The order of these names fixes the key indexes accepted by the int overloads.
     */
    protected String keyFieldStrings[];
    protected HierarchicalField[] keyFields;

  /**
     This sets the access method to be used for the specified keyfield,
     replacing any access method already assigned to it. The
     duplicates setting of the previous access method, if any, is
     carried over to the new one.
     <p>
     If the new access method already holds duplicates that the
     setting forbids, an AlreadyPopulatedException is thrown.
   */
    public void useAccessMethod(String keyString, AccessMethod ac)
      throws NoSuchFieldException, AlreadyPopulatedException {
	// A key with no previous access method starts with duplicates disallowed.
	boolean dup = false;
	int foundit = findMatchingKeyfield(keyString, keyFieldStrings);
	// The old setting must be read now, because the next assignment discards the only reference to
	// it.
	if (keyTree[foundit] != null)
	    dup = keyTree[foundit].areDuplicatesAllowed();
	keyTree[foundit] = ac;
	try {
	    // If the new method already holds duplicates while the setting forbids them, this throws.
	    // The new method stays assigned to the key even then.
	    keyTree[foundit].allowDuplicates(dup);
	} catch (DuplicateAlreadyStoredException dase) {
	    throw new AlreadyPopulatedException(dase.getMessage());
	}
    }

  /**
     Optional objectstore operation.
     By default, it does nothing.
  */
    public void flushDatabase() throws IllegalAccessException {}

  /**
     Prepares the database for an orderly shutdown.
     By default, it does nothing.
  */
    public void closeDatabase() throws java.lang.Throwable {}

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
	       DuplicateAlreadyStoredException {
	// An index outside the key range fails here with ArrayIndexOutOfBoundsException, as declared.
	keyTree[which].allowDuplicates(duplicatesAllowed);
    }

    public void allowDuplicates(String key, boolean duplicatesAllowed)
	throws NoSuchFieldException,
	       DuplicateAlreadyStoredException {
	// An unknown name fails with NoSuchFieldException before any access method is touched.
	int which = findMatchingKeyfield(key, keyFieldStrings);
	allowDuplicates(which, duplicatesAllowed);
    }

  /**
     This determines whether multiple occurrences of the same key will be
     allowed.   @see com.sun.database.simpledatabase.AccessMethod#areDuplicatesAllowed()
  */
 
    public boolean areDuplicatesAllowed(String key)
	throws NoSuchFieldException {
	int which = findMatchingKeyfield(key, keyFieldStrings);
	return (keyTree[which].areDuplicatesAllowed());
    }
 

  /**
     Returns the class of the objects stored in the SimpleDatabase.
  */
    public String whatClass() { return objectStore.whatClass(); }

  /**
     Returns the fields of this class which are valid keys
     for this SimpleDatabase.
  */
    public String[] whatFields() { return keyFieldStrings; }

  /**
     Inserts an object into the SimpleDatabase, returning its handle.
  */
    public abstract int addObject(Object o)
	throws DuplicateEntryException, IllegalAccessException;

  /**
     The companion operation to addObject. 
    Use of this method removes the object from all of the key trees
    based on its keys. The data object identified by the specified
    handle is discarded.
  */
    public abstract void deleteObject(int objectHandle) 
	throws NoSuchObjectException, IllegalAccessException;

  /**
     Returns an enumeration of all of the elements in the SimpleDatabase.
  */   
    public abstract Enumeration elements();

  /**
     Returns the object identified by the specified handle.
     @see com.sun.database.simpledatabase.ObjectStore
  */ 
   public abstract Object getObject(int objectHandle) throws NoSuchObjectException;


  /**
     Use this to destroy an open SimpleDatabase and free its storage
     resources. This method must exist in concrete subclasses.
     A correctly functioning destroyDatabase should either properly
     deallocate such resources or report failures.
 */
    public abstract void destroyDatabase() throws IllegalAccessException;

  /**
     Transfers the contents of this SimpleDatabase to another.
     @param d A Database which implements SimpleDatabase.
  */ 
    public void transferContentsTo(SimpleDatabase d)
	throws DuplicateEntryException, IllegalAccessException {
	try {
	    for (int i = 0; i < keyFieldStrings.length; i++) {
		// Every key is checked before anything is copied, so an incompatible target is rejected
		// while it is still unchanged. Only a source that allows duplicates needs a matching
		// target, and the key is looked up in d by name.
		if (areDuplicatesAllowed(keyFieldStrings[i]) &&
		    !d.areDuplicatesAllowed(keyFieldStrings[i]))
		    throw new DuplicateEntryException
			("This database permits duplicates " +
			 "but the target doesn't.");
	    }
	} catch (NoSuchFieldException e) {
	    // A key name that d does not have means the two databases hold different classes.
	    throw new IllegalAccessException("Classes in store do not match.");
	}
	// The copy is not atomic: if d rejects an object partway through, the objects already added
	// stay in d.
	Enumeration enumr = elements();
	while (enumr.hasMoreElements()) {
	    d.addObject(enumr.nextElement());
	}
    }


  /**
     Returns an enumeration of all of the elements in a key tree which
     contain the specified key value, where the tree to be searched
     is identified by its key name or key index.
  */

 
    public abstract Enumeration findList(String key, Object k)
	throws NoSuchFieldException, NoSuchObjectException;

    public abstract Enumeration findList(int which, Object k)
	throws ArrayIndexOutOfBoundsException, NoSuchObjectException;


  /**
     Finds the handle of the object which matches the specified key value.
     Throws an exception if there is not a matching object.
     This method should only be invoked on keys which are 
     unique, as otherwise ambiguous results are returned.
  */   
    public abstract int
	findObjectHandle(int keyIndex, Object k)
	throws ArrayIndexOutOfBoundsException, NoSuchObjectException;

    public abstract int findObjectHandle
	(String keyString, Object k)
	throws NoSuchFieldException, NoSuchObjectException;

  /**
     Finds the object which matches the specified key value.
     Throws an exception if there is not a matching object.
     This method should only be invoked on keys which are 
     unique, as otherwise ambiguous results are returned.
  */   
    public abstract Object
	findObject(int which, Object k)
	throws ArrayIndexOutOfBoundsException, NoSuchObjectException;

    public abstract Object
	findObject(String objectKey, Object k)
	throws NoSuchFieldException, NoSuchObjectException;

    protected int findMatchingKeyfield(String keyFieldString,
				       String keyArray[])
	throws NoSuchFieldException {
	// Look through all of the keyfields which have been registered
	// until you find an exact match.
	int keyArrayLen = keyArray.length;
	// Simple linear search.
	int i;
	// An exact, case-sensitive match is required, and the first equal name wins. With an empty
	// keyArray the loop never runs, so the method always throws.
	for (i = 0;
	     i < keyArrayLen && keyArray[i].compareTo(keyFieldString) != 0;
	     i++);
	// The loop reaches the array length only when no name matched.
	if (i == keyArrayLen) throw
	    new NoSuchFieldException("findMatchingKeyfield: key string " +
				     keyFieldString +
				     " matches no valid key index.");
	return i;
    }
}
