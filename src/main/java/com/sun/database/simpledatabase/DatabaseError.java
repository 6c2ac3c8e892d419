package com.sun.database.simpledatabase;

/**
   An unrecoverable failure of a database's storage, such as a
   file that cannot be written.
 */

public class DatabaseError extends RuntimeException {

    public DatabaseError(String s) {
	super(s);
    }

    public DatabaseError(Throwable cause, String s) {
	super(s, cause);
    }
}
