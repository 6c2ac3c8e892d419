package com.sun.database.simpleadapter.ndbm;

import com.sun.database.simpledatabase.DatabaseError;
import com.sun.database.simpledatabase.DatabaseExistsException;
import com.sun.database.simpledatabase.DuplicateEntryException;
import com.sun.database.simpledatabase.NoSuchDatabaseException;
import com.sun.database.simpledatabase.NoSuchObjectException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One dbm: records keyed by the text of one of their fields. Written
 * in Java, with no native ndbm library: the table is kept in the file
 * {databasePath}.{fieldNumber}.dbm, which is written on each change,
 * as ndbm writes, together with the record delimiter.
 */

class Ndbm {

/**
 * Creates the dbm when create is set, and opens an existing one,
 * with the delimiter stored in its file, when it is not.
 */
    Ndbm(String databasePath, String delimiter, int fieldNumber,
	 boolean create)
	throws DatabaseExistsException, NoSuchDatabaseException
    {
	this.fieldNumber = fieldNumber;
	dbmFile = new File(databasePath + "." + fieldNumber + ".dbm");
	if(create) {
	    if(dbmFile.exists()) {
		throw new DatabaseExistsException
		    ("Ndbm: " + dbmFile + " already exists.");
	    }
	    this.delimiter = delimiter;
	    table = new Hashtable();
	    write();
	} else {
	    if(!dbmFile.exists()) {
		throw new NoSuchDatabaseException
		    ("Ndbm: " + dbmFile + " does not exist.");
	    }
	    read();
	}
    }

    Ndbm(String databasePath, int fieldNumber, boolean create)
	throws DatabaseExistsException, NoSuchDatabaseException
    {
	this(databasePath, null, fieldNumber, create);
    }

/**
 * Stores the record under the text of its field fieldNumber.
 */
    void addRecord(String record)
	throws DuplicateEntryException, ArrayIndexOutOfBoundsException
    {
	String key = ClassXlator.split(record, delimiter)[fieldNumber];
	if(table.containsKey(key)) {
	    throw new DuplicateEntryException
		("Ndbm: key " + key + " is already stored in " + dbmFile + ".");
	}
	table.put(key, record);
	write();
    }

    String findRecord(String key)
	throws NoSuchObjectException
    {
	String record = (String) table.get(key);
	if(record == null) {
	    throw new NoSuchObjectException
		("Ndbm: no record with key " + key + " in " + dbmFile + ".");
	}
	return record;
    }

    void deleteRecord(String key)
	throws NoSuchObjectException
    {
	findRecord(key);
	table.remove(key);
	write();
    }

/**
 * Returns the stored records, in no particular order.
 */
    Enumeration records() {
	return table.elements();
    }

    void close() {
	table = null;
    }

    void destroyNdbm() {
	table = null;
	dbmFile.delete();
    }

    private void write() {
	try {
	    ObjectOutputStream out =
		new ObjectOutputStream(new FileOutputStream(dbmFile));
	    out.writeObject(delimiter);
	    out.writeObject(table);
	    out.close();
	} catch (IOException e) {
	    throw new DatabaseError
		(e, "Ndbm: Attempt to write " + dbmFile + " failed.");
	}
    }

    private void read() {
	try {
	    ObjectInputStream in =
		new ObjectInputStream(new FileInputStream(dbmFile));
	    delimiter = (String) in.readObject();
	    table = (Hashtable) in.readObject();
	    in.close();
	} catch (Exception e) {
	    throw new DatabaseError
		(e, "Ndbm: Attempt to read " + dbmFile + " failed.");
	}
    }

    private File dbmFile;

    private String delimiter;

    // the record field which keys this dbm
    private int fieldNumber;

    // records by key
    private Hashtable table;
}
