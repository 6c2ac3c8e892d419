package com.sun.database.simpledatabase;

/**
   A database cannot be created where one already exists.
 */

public class DatabaseExistsException extends Exception {

    public DatabaseExistsException(String s) {
	super(s);
    }
}
