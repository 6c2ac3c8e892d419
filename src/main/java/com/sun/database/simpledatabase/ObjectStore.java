package com.sun.database.simpledatabase;

/**
   An ObjectStore holds the objects of a SimpleDatabase and
   hands out their handles.
   @see com.sun.database.simpledatabase.ObjectStorePrtl
 */

public interface ObjectStore {

  /**
     Identifies the class which is stored by this object store.
  */
    public String whatClass();
}
