package com.sun.database.simpledatabase;

/**
   An object with the same key value is already stored.
 */

public class DuplicateEntryException extends Exception {

    public DuplicateEntryException(String s) {
	super(s);
    }
}
