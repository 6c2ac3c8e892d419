/*
 * Walks the records of an object store Ndbm and rebuilds each as an object through the
 * ClassXlator. The count passed in, not the record enumeration, decides when the walk ends, so it
 * has to equal the number of records stored.
 */
package com.sun.database.simpleadapter.ndbm;

import com.sun.database.simpledatabase.DatabaseError;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the objects of an object store dbm, each rebuilt from
 * its record.
 */

class NdbmEnumerator implements Enumeration {

    NdbmEnumerator(Ndbm objectStore, ClassXlator xlator, int databaseSize) {
	records = objectStore.records();
	this.xlator = xlator;
	this.databaseSize = databaseSize;
    }

    public boolean hasMoreElements() {
	return returned < databaseSize;
    }

    public Object nextElement()
	throws NoSuchElementException
    {
	if(returned >= databaseSize) {
	    throw new NoSuchElementException("NdbmEnumerator: no more objects.");
	}
	// The count rises before the rebuild, so a record that cannot be rebuilt is still counted and
	// is not offered again.
	String record = (String) records.nextElement();
	returned++;
	try {
	    return xlator.getObjectFromRecord(record);
	} catch (Exception e) {
	    // Enumeration.nextElement cannot throw checked exceptions, so any rebuild failure is
	    // wrapped in the unchecked DatabaseError.
	    throw new DatabaseError
		(e, "NdbmEnumerator: Could not rebuild the object from " +
		 record + ".");
	}
    }

    private Enumeration records;

    private ClassXlator xlator;

    private int databaseSize;

    // the number of objects returned so far
    private int returned = 0;
}
