package com.sun.database.simpledatabase;

/**
   Duplicates cannot be disallowed where duplicate keys are already
   stored, nor allowed by an access method that does not support them.
 */

public class DuplicateAlreadyStoredException extends Exception {

    public DuplicateAlreadyStoredException() {
	super();
    }
}
