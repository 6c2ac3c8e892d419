package com.sun.database.simpleadapter.ndbm;

import java.io.Serializable;

/**
 * Everything an NDBMAdapter needs to reopen its database. It is
 * serialized to the file {databaseName}.sta.
 */

class State implements Serializable {

    // separates the fields of a record
    String fieldDelimiter;

    String[] keyFieldStrings;

    Class classInStore;

    // the handle the next object added gets
    int nextObjectHandle;

    // the number of objects stored
    int databaseSize;

    // the record field number of each key dbm
    int[] keyDbmState;

    // the record field number of the object store
    int objectStoreState;
}
