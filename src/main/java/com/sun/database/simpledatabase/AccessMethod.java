package com.sun.database.simpledatabase;

/**
   An AccessMethod maps the key values of a SimpleDatabase's objects
   to their handles. One access method is assigned to each key field
   of a SimpleDatabase.
   @see com.sun.database.simpledatabase.SimpleDatabase#useAccessMethod(String, AccessMethod)
 */

public interface AccessMethod {

  /**
     Returns true if duplicates are allowed.
  */
    public boolean areDuplicatesAllowed();

  /**
     Use this to allow or disallow storing multiple mappings of objects
     which have identical keys.
  */
    public void allowDuplicates(boolean duplicatesAllowed)
	throws DuplicateAlreadyStoredException;
}
