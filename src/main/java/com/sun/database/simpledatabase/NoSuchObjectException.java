package com.sun.database.simpledatabase;

/**
   No object is stored under the handle or key value asked for.
 */

public class NoSuchObjectException extends Exception {

    public NoSuchObjectException(String s) {
	super(s);
    }
}
