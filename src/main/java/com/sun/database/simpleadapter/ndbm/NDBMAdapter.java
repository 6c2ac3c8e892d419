package com.sun.database.simpleadapter.ndbm;

import com.sun.database.simpledatabase.AccessMethod;
import com.sun.database.simpledatabase.AlreadyPopulatedException;
import com.sun.database.simpledatabase.DatabaseError;
import com.sun.database.simpledatabase.DatabaseExistsException;
import com.sun.database.simpledatabase.DuplicateAlreadyStoredException;
import com.sun.database.simpledatabase.DuplicateEntryException;
import com.sun.database.simpledatabase.NoSuchDatabaseException;
import com.sun.database.simpledatabase.NoSuchObjectException;
import com.sun.database.simpledatabase.SimpleDatabasePrtl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class NDBMAdapter extends SimpleDatabasePrtl 
{
/*
 * All pertinent data to the maintenance of the database is held in an
 * object of type State. This is saved in the file {databaseName}.sta.
 * This allows Java to do all storage and retrieval tasks, fully landing
 * the reconstruction issues on Java.
 */

    public NDBMAdapter(String databaseName, Class classInStore,
		       String[] keyFieldStrings)
	throws NoSuchFieldException, SecurityException,
	       DatabaseExistsException

    {
        this(null, databaseName, classInStore, keyFieldStrings);
    }

    public NDBMAdapter(URL databaseName, Class classInStore, 
		       String[] keyFieldStrings)
	throws NoSuchFieldException, SecurityException,
	       DatabaseExistsException
    {
	this(databaseName, 
	     null, classInStore, keyFieldStrings);
    }

    private NDBMAdapter(URL databaseURL, String databaseName, 
			Class classInStore,
		        String[] keyFieldStrings)
	throws NoSuchFieldException, SecurityException,
	       DatabaseExistsException
    {
	/* get the name of the database from the URL if present */
	if(databaseURL != null) {
	    File urlFile = new File(databaseURL.getFile());
	    setDefaultLocation(urlFile.getParent());
	    databaseName = urlFile.getName();
	}
	/* here is where we construct the full path of the database */
	databasePath = new String
	    (defaultLocation + "/" + databaseName);

	identifyLockFile(databasePath);
/*
 * Set up the lock file to thwart conflicting access and create
 * this partition's lock file if it hasn't been created yet.
 */
	try {
	    createLockFile();
	} catch (IOException e) {
	    throw new DatabaseError
		("NDBMAdapter: Unable to create a lock file at " +
		 databaseClearFile + ".");
	}

	state = new State();
	stateChanged = true;

/* 
 * fieldDelimiter is essentially a constant; storing it in the state
 * would allow it to vary.
 */
	state.fieldDelimiter = NdbmDelimiter;

	state.keyFieldStrings = keyFieldStrings;

	state.classInStore = classInStore;
	classFields = classInStore.getFields();

	/*
	 * databases always start empty
	 */
	state.nextObjectHandle = 0;
	state.databaseSize = 0;
	
	this.keyFieldStrings = keyFieldStrings;

	stateFilePath = new String(databasePath + ".sta");

	int keyCount;

	if((keyCount = keyFieldStrings.length) == 0) {
		throw new NoSuchFieldException
		    ("No key fields specified. Use a Vector.");
	}

	state.keyDbmState = new int[keyCount];
	keyFields = new Field[keyCount];


	acquireDatabase();

	// create the object store (field number 0)
	try {
	    objectStore = new Ndbm(databasePath, state.fieldDelimiter,
				       0, true);
	} catch (DatabaseExistsException e) {
	    releaseDatabase();
	    throw e;
	} catch (NoSuchDatabaseException e) {
	    releaseDatabase();
	    throw new DatabaseError(e, "NDBMAdapter:" +
				    "NoSuchDatabaseException thrown while " +
				    "creating the database");
	}
	state.objectStoreState = 0;

	/*
	 * Grab the field structure of the class. This is needed to issue
	 * get and set calls to objects.
	 */
	classXlator = new ClassXlator(state.fieldDelimiter, 
				      state.classInStore, classFields);

	/*
	 * There must always be at least one field, so this ensures
	 * that the database will have a place to start.
	 */
	Field f;
	int i=0; 
	keyDbm = new Ndbm[keyCount];

	for( ; i < keyCount; i++) {
	    try {
		f = state.classInStore.getField(keyFieldStrings[i]);
		keyFields[i] = f;

		int currentKeyDbm = classXlator.getFieldNumber(f);
	
		// create the key store for this field
		keyDbm[i] = new Ndbm(databasePath, state.fieldDelimiter,
		 		     currentKeyDbm, true);

		state.keyDbmState[i] = currentKeyDbm;

	    } catch (NoSuchFieldException e) {
		try {
		    destroyDatabase();
		} catch (Exception z) {
		    // blank out the exception - the user wants the real
		    // exception, not any that may be thrown while trying
		    // to restore them to the previously known state
		}
		throw new NoSuchFieldException
		    ("No such field as " + keyFieldStrings[i]);

	    } catch (DatabaseExistsException e) {
		releaseDatabase();
		throw e;
	    } catch (NoSuchDatabaseException e) {
		releaseDatabase();
		throw new DatabaseError(e, "NDBMAdapter: " +
					"NoSuchDatabaseException thrown " +
					"while creating the database");
	    }
	}
	saveState();
    }

    // ---------------------------------------------
    //  Open an existing database
    // ---------------------------------------------

    public NDBMAdapter(String databaseName)
	throws SecurityException, NoSuchDatabaseException
    {
	this(null, databaseName);
    }

    public NDBMAdapter(URL databaseName)
	throws SecurityException, NoSuchDatabaseException
    {
	this(databaseName, null);
    }

    private NDBMAdapter(URL databaseURL, String databaseName)
	throws SecurityException, NoSuchDatabaseException
    {

	// get the name of the database from the URL if present
	if(databaseURL != null) {
	    File urlFile = new File(databaseURL.getFile());
	    setDefaultLocation(urlFile.getParent());
	    databaseName = urlFile.getName();
	}

	// here is where we construct the full path of the database
	databasePath = new String
	    (defaultLocation + "/" + databaseName);
     
	// do we have a state file?
	File stateFile = new File(databasePath + ".sta");
	if(!stateFile.exists()) {
	    throw new NoSuchDatabaseException
		("NDBMAdapter: database " +
		 databasePath + " does not exist.");
	} 

	/*
	 * If we made it this far, then the .sta file does exist,
	 * so we need to begin the process of building Ndbm objects.
	 */
	stateFilePath = new String(databasePath + ".sta");

	/* get into the database */
	identifyLockFile(databasePath);
	acquireDatabase();
	try {
	    state = retrieveState();
	    keyFieldStrings = state.keyFieldStrings;
	} catch (FileNotFoundException e) {
	    releaseDatabase();
	    throw new NoSuchDatabaseException
		("NDBMAdapter: Cannot open state file at " +
		 stateFilePath + ". Exception returns " + 
		 e.getMessage());
	}

	// Open the object store
	try {
	    objectStore =
		new Ndbm(databasePath, state.objectStoreState, false);
	} catch(DatabaseExistsException e) {
	    // should _not_ occur, since we are opening the file, not 
	    // creating it
	    throw new DatabaseError
		(e, "NDBAMAdapter: Threw a DatabaseExistsException " +
		 "on the object store for " + databasePath + " even though " +
		 "that's the whole point to this access.");
	} catch(NoSuchDatabaseException e) {
	    try {
		objectStore = reattemptOpen(state.objectStoreState);
	    } catch(Exception a) {
		releaseDatabase();
		throw new DatabaseError
		    (a, "NDBAMAdapter: Threw a NoSuchDatabaseException " +
		     "on the object store for " + databasePath +
		     ".");
	    }
	} catch(Exception e) {
	    releaseDatabase();
	    throw new DatabaseError
		(e, "NDBAMAdapter: Could not access " + databasePath + ".");
	}

	// open each of the key dbms
	int keyCount = state.keyFieldStrings.length;
	keyFields = new Field[keyCount];
	classXlator = new ClassXlator(state.fieldDelimiter, 
				      state.classInStore, 
				      state.classInStore.getFields());
	Field f;
	
	keyDbm = new Ndbm[keyCount];

	for(int i=0; i<keyCount; i++) {
	    // fill the field array from the types in the class itself
	    try {
		f = state.classInStore.getField(state.keyFieldStrings[i]);
		keyFields[i] = f;
		// checks that the field is known to the translator
		classXlator.getFieldNumber(f);
		// open an existing database
		keyDbm[i] = new Ndbm(databasePath, state.keyDbmState[i], false);
	    } catch(DatabaseExistsException e) {
		cleanupOpens(i);
		throw new DatabaseError
		  (e, "NDBAMAdapter: Threw a DatabaseExistsException on a key " +
		   "of " + databasePath + ". Yes, thank you, we already " +
		   "knew that." );
	    } catch (NoSuchDatabaseException e) {
		try {
		    keyDbm[i] =	reattemptOpen(state.keyDbmState[i]);
		} catch(Exception a) {
		    cleanupOpens(i);
		    throw new DatabaseError
		      (a, "NDBAMAdapter: Threw a NoSuchDatabaseException on a key " +
		       "for " + databasePath + " even though its other components " +
		       "have already been located.");
		}
	    } catch (NoSuchFieldException e) {
		cleanupOpens(i);
		throw new DatabaseError
		    (e, "NDBAMAdapter: Called out an invalid field");
	    } 
	}
    }

    private void cleanupOpens(int currentKeyDbm) {
	objectStore.close();
	for(--currentKeyDbm; currentKeyDbm >= 0; currentKeyDbm--) {
	    keyDbm[currentKeyDbm].close();
	}
	releaseDatabase();
    }

// Retries opening a dbm after a garbage collection and a short pause.
    private Ndbm reattemptOpen(int whichDbm) 
	throws Exception
    {
	System.gc();
	Thread.sleep(1000);
	return new Ndbm(databasePath,
			    whichDbm, false);
     }

// store the defaultLocation
    protected void setDefaultLocation(String defloc) {
	defaultLocation = defloc;
    }

    public void destroyDatabase()
	throws IllegalAccessException
    {
	objectStore.destroyNdbm();
	int keyCount = state.keyFieldStrings.length;
	for(int i=0; i<keyCount; i++) {
	    // a failed create leaves the later key dbms unfilled
	    if(keyDbm[i] != null) {
		keyDbm[i].destroyNdbm();
	    }
	}
	// remove the .sta file
	File f = new File(stateFilePath);
	f.delete();

	f = new File(databaseLockFile.getPath());
	f.delete();
    }

    // These throw an exception because there's no room to insert the
    // access method after-the-fact.
    public void useAccessMethod(String key, AccessMethod am) 
	throws NoSuchFieldException,
	       AlreadyPopulatedException 
    {
	throw new AlreadyPopulatedException();
    }

    public void allowDuplicates(int keyFieldNumber, boolean dups) 
	throws ArrayIndexOutOfBoundsException,
	       DuplicateAlreadyStoredException
    {
	if(dups) {
	    throw new DuplicateAlreadyStoredException();
	}
    }

    public void allowDuplicates(String keyFieldLabel, boolean dups) 
	throws NoSuchFieldException,
	       DuplicateAlreadyStoredException
    {
	if(dups) {
	    throw new DuplicateAlreadyStoredException();
	}
    }

    public String whatClass() {
        return state.classInStore.toString();
    }

    /*
     * Duplicates are never allowed, so this always returns false.
     */
    public boolean areDuplicatesAllowed(String keyFieldName) {
	return false;
    }

    public int addObject(Object o)
	throws DuplicateEntryException,
	       IllegalAccessException
    {
	String recordString = classXlator.getRecordFromObject
				(o, state.nextObjectHandle);

	// add the record to each key dbm, checking for duplicates
	int keyDbmCount = keyDbm.length;
	for(int i=0; i<keyDbmCount; i++) {
	    try {
		keyDbm[i].addRecord(recordString);
	    } catch(ArrayIndexOutOfBoundsException e) {
		throw new IllegalAccessException
		    ("NDBAMAdapter.addObject: Internal array miscalculation.");
	    } catch(DuplicateEntryException e) {
		// take the record back out of the key dbms that took it
		while(--i >= 0) {
		    try {
			keyDbm[i].deleteRecord(String.valueOf(keyFields[i].get(o)));
		    } catch(NoSuchObjectException n) {
			throw new DatabaseError(n, "NDBMAdapter.addObject: " +
						"Lost a record just added.");
		    }
		}
		throw e;
	    }
	}
	// make sure you remember to increment the nextHandle
	state.nextObjectHandle++;
	stateChanged = true;

	state.databaseSize++;

	// now that we have made it this far, insert the record into the
	// object store
	objectStore.addRecord(recordString);
	return state.nextObjectHandle - 1;
    }

    public void deleteObject(int handle)
	throws NoSuchObjectException,
	       IllegalAccessException
    {
	Object o = getObject(handle);
	Field f;
	int i=0, fieldCount = keyDbm.length;
	for(; i < fieldCount; i++) {
	    try {
		f = state.classInStore.getField(state.keyFieldStrings[i]);
	    } catch(NoSuchFieldException e) {
		throw new NoSuchObjectException(e.getMessage());
	    }
	    keyDbm[i].deleteRecord(f.get(o).toString());
	}
	// now delete it from the object store
	objectStore.deleteRecord(new Integer(handle).toString());
	state.databaseSize--;
	stateChanged = true;
    }

    public void flushDatabase()
	throws IllegalAccessException
    {
	saveState();
    }

    public void closeDatabase() 
	throws Throwable
    {
	// make sure we have everything in the proper state before closing
	saveState();

	int keyCount = keyDbm.length;
	for(int i=0; i < keyCount; i++) {
	    keyDbm[i].close();
	}
	objectStore.close();
	System.gc();
	releaseDatabase();
    }

    // ---------------------------------------------
    //  Key Searches
    // ---------------------------------------------

    /**
     * Find a string label and search for the first index
     * where it appears. Throw an exception if it is not a recognized
     * key.
     */
    public Object findObject(String keyFieldLabel, Object key)
	throws NoSuchFieldException,
	       NoSuchObjectException
    {
       // checks for the existence of the field
       int i = findMatchingKeyfield(keyFieldLabel, state.keyFieldStrings);

       return findObject(i, key);
    }

    /*
     * Index based field specifier access
     */
    public Object findObject(int keyFieldNumber, Object key) 
	throws ArrayIndexOutOfBoundsException,
	       NoSuchObjectException
    {
	String matchingRecord;

	try {
	    matchingRecord = keyDbm[keyFieldNumber].findRecord
							(key.toString());
	    return classXlator.getObjectFromRecord(matchingRecord);
	} catch (InstantiationException e) {
	    /* could not instantiate the object */
	    throw new NoSuchObjectException
		("NDBAMAdapter.findObject: Could not instantiate requested" +
		 " object with key " + key.toString());
	} catch (Exception e) {
	    throw new NoSuchObjectException
		("Object with key " + key.toString() +
		 " is inaccessible.");
	}
    }

    public int findObjectHandle(String keyFieldLabel,
			     Object key)
	throws NoSuchFieldException,
	       NoSuchObjectException
    {
       // checks for the existence of the field
       int i = findMatchingKeyfield(keyFieldLabel, state.keyFieldStrings);


       return findObjectHandle(i, key);
    }

    public int findObjectHandle(int keyFieldNumber, Object key) 
	throws ArrayIndexOutOfBoundsException,
	       /*
		* Keys are always unique, so only one handle
		* comes from here.
		*/
	       NoSuchObjectException
    {
	String matchingRecord = keyDbm[keyFieldNumber].findRecord
							(key.toString());
	// the object handle is the first field of the record
	String handle = new StringTokenizer(matchingRecord,
					state.fieldDelimiter).nextToken();

	try {
	    return (new Integer(handle).intValue());
	} catch(Exception e) {
	    throw new NoSuchObjectException("While the object was technically " +
		      "found, it's object handle, " + 
		      handle + ", is not valid.");
	} 
    }

    public Enumeration findList(int keyFieldNumber, Object key)
		throws ArrayIndexOutOfBoundsException,
		       NoSuchObjectException
    {
	Vector keyList = new Vector();
	keyList.addElement(new Integer(findObjectHandle(keyFieldNumber, key)));
		return keyList.elements();
    }

    public Enumeration findList(String keyFieldLabel, Object key)
		throws NoSuchFieldException,
		       NoSuchObjectException
    {
		int i = findMatchingKeyfield(keyFieldLabel, state.keyFieldStrings);

		return findList(i, key);

    }

    public Enumeration elements() {
		return new NdbmEnumerator(objectStore,
						 classXlator,
						 state.databaseSize);
    }

    /**
     * Although this gets used internally (and thus a NoSuchObjectException
     * could be thrown), we must design to anticipate the object handle
     * has gotten into a hand-constructed object and is about to erroneously
     * get used. So this needs to deal with that.
     */
    public Object getObject(int handle)
		throws NoSuchObjectException
    {
	try {
	    String objectString = objectStore.findRecord
					(new Integer(handle).toString());

	    return classXlator.getObjectFromRecord(objectString);

	} catch (Exception e) {
	    throw new NoSuchObjectException(e.getMessage());
	}
    }

    // ---------------------------------------------
    //  Private methods
    // ---------------------------------------------

    /**
     * Saves the state of this NDBMAdapter to disk via Serialization.
     * This is called by certain functions who have had their state
     * change by the nature of their function, namely anything that
     * adds or removes to the database's records.
     */
    private void saveState() {
	// There's no point in saving the state if it hasn't changed.
	if(stateChanged) {
	    try {
		FileOutputStream fos = new FileOutputStream(stateFilePath);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(state);
		oos.flush();
		oos.close();
	    } catch (IOException e) {
		throw new DatabaseError
		    (e, "NDBMAdapter.saveState: Attempt to write state " +
		     "file at " + stateFilePath + " failed.");
	    }
	    stateChanged = false;
	}
    }

    /**
     * Returns a copy of saved State that is currently stored on disk.
     */
    private State retrieveState()
		throws FileNotFoundException
    {
	State loadedState;
	try {
	    FileInputStream fis = new FileInputStream(stateFilePath);
	    ObjectInputStream ois = new ObjectInputStream(fis);
	    loadedState = (State) ois.readObject();
	    ois.close();
	} catch (Exception e) {
	    throw new FileNotFoundException(e.getMessage());
	}
	stateChanged = false;
	return loadedState;
    }

/**
 * Sets up the clear and lock file names for the database, so the code in
 * the constructor doesn't have to laboriously set it all up.
 */
    private void identifyLockFile(String databasePath) {
	databaseClearFile =
	    new File(new String(databasePath + ".clear"));	    
	databaseLockFile =
	    new File(new String(databasePath + ".lock"));

	currentLockFile =
	    new File(databaseClearFile.getPath());			
    }

/**
 * This creates/sets whatever lockfile needs to be used for locking.
 */
    private void createLockFile()
	throws IOException
    {
	if(databaseLockFile.exists()) {
	    currentLockFile =
		new File(databaseLockFile.getPath());
	    currentLockFile.renameTo(databaseClearFile);
	} else {
	    if(!databaseClearFile.exists()) {
		FileOutputStream fo =
		    new FileOutputStream(databaseClearFile);
		fo.write(new String("lockFile for " +
				databasePath).getBytes());
		fo.flush();
		fo.close();
	    }
	}
    }

    static final int LOCKATTEMPTLIMIT = 150;
    static final int LOCKTIMEOUT = 100;

/**
 * acquire the lock; throws if it can't be acquired in time.
 */
    private void acquireDatabase() 
	throws SecurityException
    {
	int opens = 0;

	while(!databaseClearFile.renameTo
	    (databaseLockFile)) {
	    if(opens++ < LOCKATTEMPTLIMIT) {
		try {
		    Thread.sleep(LOCKTIMEOUT);
		} catch (InterruptedException e) { };
	    } else {
		throw new SecurityException("NDBMAdapter.acquireDatabase: " +
					"Timed out attempting to " +
					"acquire the database.");
	    }	
	} 
    }

/**
 * releases the lock.
 */
    private void releaseDatabase() {
	    databaseLockFile.renameTo(databaseClearFile);
    }

// -----------------------------------------------------

    private String defaultLocation = "/var/tmp";

    private String NdbmDelimiter = "<!>";

    // This flag is used by various functions to trigger when it is
    // time to force the state to be saved.
    private boolean stateChanged = false;

    // this holds all of the data needed by the object when it reassesses
    // itself after a shut down and restart
    private State state;

    // the public fields of the class in the store
    private Field[] classFields;

    private Field[] keyFields;

    private ClassXlator classXlator;

    private String databasePath;
    private String stateFilePath;

    // per-object record
    private Ndbm objectStore;

    // per-key records
    private Ndbm keyDbm[];

    private int databaseHandle = 0;

    private File currentLockFile;
    private File databaseLockFile;
    private File databaseClearFile;

}
