package com.sun.database.simpledatabase;

/**
   An access method cannot be assigned to a key whose contents
   conflict with it.
 */

public class AlreadyPopulatedException extends Exception {

    public AlreadyPopulatedException() {
	super();
    }

    public AlreadyPopulatedException(String s) {
	super(s);
    }
}
