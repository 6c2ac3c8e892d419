package com.sun.database.simpledatabase;

/**
   The database asked for does not exist.
 */

public class NoSuchDatabaseException extends Exception {

    public NoSuchDatabaseException(String s) {
	super(s);
    }
}
