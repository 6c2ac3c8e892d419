/*
 * Tests NDBMAdapter against databases named by file URLs inside a temporary folder, so each test
 * starts empty. The tests cover creation, adding objects, finding them by key index and key name,
 * deleting, enumeration and reopening. They also cover locks after failed opens, destroying,
 * transfer to another database and the fixed duplicates settings. A database's files are named
 * after it, such as parts.sta, parts.0.dbm, parts.clear and parts.lock. Every test destroys the
 * databases it opened, or finishes with them closed or destroyed.
 */
package com.sun.database.simpleadapter.ndbm;

import static org.junit.Assert.*;

import com.sun.database.simpledatabase.AlreadyPopulatedException;
import com.sun.database.simpledatabase.DatabaseError;
import com.sun.database.simpledatabase.DatabaseExistsException;
import com.sun.database.simpledatabase.DuplicateAlreadyStoredException;
import com.sun.database.simpledatabase.DuplicateEntryException;
import com.sun.database.simpledatabase.NoSuchDatabaseException;
import com.sun.database.simpledatabase.NoSuchObjectException;
import com.sun.database.simpledatabase.SimpleDatabase;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NDBMAdapterTest {

    /**
     * Part has one field of each kind ClassXlator must rebuild: char through charAt(0), the
     * primitives through their wrappers, and String, Long and BigDecimal through their one-String
     * constructors. The private field cannot be found by getField.
     */
    public static class Part {
	public int number;
	public String name;
	public double weight;
	public char grade;
	public boolean stocked;
	public Long batch;
	public BigDecimal price;
	private int secret;

	public Part() {}

	Part(int number, String name) {
	    this.number = number;
	    this.name = name;
	    weight = 0.25;
	    grade = 'A';
	    stocked = true;
	    batch = Long.valueOf(77);
	    price = new BigDecimal("1.05");
	}
    }

    /** Has no no-argument constructor, so it cannot be rebuilt. */
    public static class Fixed {
	public int n;

	public Fixed(int n) {
	    this.n = n;
	}
    }

    /**
     * The order of this array sets the key indexes: 0 is number and 1 is name.
     */
    private static final String[] KEYS = { "number", "name" };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private URL url(String name) throws Exception {
	return new File(folder.getRoot(), name).toURI().toURL();
    }

    private NDBMAdapter create(String name) throws Exception {
	return new NDBMAdapter(url(name), Part.class, KEYS);
    }

    @Test
    public void createRefusesBadKeysAndAnExistingDatabase() throws Throwable {
	try {
	    // A database with no key fields is refused.
	    new NDBMAdapter(url("none"), Part.class, new String[0]);
	    fail("no key fields");
	} catch (NoSuchFieldException e) {
	}
	try {
	    new NDBMAdapter(url("private"), Part.class,
			    new String[] { "number", "secret" });
	    fail("secret is not public");
	} catch (NoSuchFieldException e) {
	}
	// Key field checks fail before any lock file is left behind.
	assertFalse(new File(folder.getRoot(), "private.lock").exists());
	// Ndbm refuses to create a dbm over an existing file, so this file makes the create fail.
	new File(folder.getRoot(), "stray.1.dbm").createNewFile();
	try {
	    create("stray");
	    fail("its number dbm exists");
	} catch (DatabaseExistsException e) {
	}
	// The refused create still leaves the database's .clear file.
	assertTrue(new File(folder.getRoot(), "stray.clear").exists());
	create("parts").closeDatabase();
	try {
	    create("parts");
	    fail("parts exists");
	} catch (DatabaseExistsException e) {
	}
	// destroyDatabase needs an adapter, so the database is reopened from its URL first.
	new NDBMAdapter(url("parts")).destroyDatabase();
    }

    @Test
    public void addObjectReturnsTheHandleOfItsRecord() throws Throwable {
	NDBMAdapter db = create("parts");
	int bolt = db.addObject(new Part(7, "bolt"));
	// The spaces and punctuation in this name must come back unchanged through the record.
	int nut = db.addObject(new Part(8, "nut <3/8!>"));
	Part p = (Part) db.getObject(nut);
	assertEquals("nut <3/8!>", p.name);
	assertEquals(8, p.number);
	assertEquals(0.25, p.weight, 0);
	assertEquals('A', p.grade);
	assertTrue(p.stocked);
	assertEquals(Long.valueOf(77), p.batch);
	assertEquals(new BigDecimal("1.05"), p.price);
	assertEquals("bolt", ((Part) db.getObject(bolt)).name);
	try {
	    // Number 9 is new but the name bolt is already stored, so the name key refuses the object.
	    db.addObject(new Part(9, "bolt"));
	    fail("bolt is stored");
	} catch (DuplicateEntryException e) {
	}
	// Number 9 can still be stored here, so the refused add left no number-9 entry behind.
	db.addObject(new Part(9, "washer"));
	db.destroyDatabase();
    }

    @Test
    public void findsByKeyIndexAndName() throws Throwable {
	NDBMAdapter db = create("parts");
	db.addObject(new Part(7, "bolt"));
	int nut = db.addObject(new Part(8, "nut"));
	// A key value may be given as an Integer, looked up by key index 0, which is number.
	assertEquals("nut", ((Part) db.findObject(0, Integer.valueOf(8))).name);
	assertEquals(8, ((Part) db.findObject("name", "nut")).number);
	assertEquals(nut, db.findObjectHandle(1, "nut"));
	assertEquals(nut, db.findObjectHandle("number", Integer.valueOf(8)));
	// findList returns Integer handles, and with unique keys it holds exactly one.
	Enumeration found = db.findList("name", "nut");
	assertEquals(Integer.valueOf(nut), found.nextElement());
	assertFalse(found.hasMoreElements());
	assertEquals(Integer.valueOf(nut),
		     db.findList(0, Integer.valueOf(8)).nextElement());
	try {
	    // weight is a field of Part but not a key, so the lookup is refused.
	    db.findObject("weight", "0.25");
	    fail("weight is no key");
	} catch (NoSuchFieldException e) {
	}
	try {
	    db.findObjectHandle(1, "washer");
	    fail("no washer");
	} catch (NoSuchObjectException e) {
	}
	db.destroyDatabase();
    }

    @Test
    public void findObjectReportsAnObjectThatCannotBeRebuilt()
	throws Throwable {
	NDBMAdapter db = new NDBMAdapter(url("fixed"), Fixed.class,
					 new String[] { "n" });
	db.addObject(new Fixed(1));
	try {
	    db.findObject(0, Integer.valueOf(1));
	    fail("Fixed has no no-argument constructor");
	} catch (NoSuchObjectException e) {
	    // The test expects the failed rebuild to surface as NoSuchObjectException, with a message
	    // containing instantiate.
	    assertTrue(e.getMessage().indexOf("instantiate") >= 0);
	}
	db.destroyDatabase();
    }

    @Test
    public void deleteObjectRemovesItFromTheStoreAndEveryKey()
	throws Throwable {
	NDBMAdapter db = create("parts");
	int bolt = db.addObject(new Part(7, "bolt"));
	db.addObject(new Part(8, "nut"));
	db.deleteObject(bolt);
	try {
	    db.getObject(bolt);
	    fail("bolt was deleted");
	} catch (NoSuchObjectException e) {
	}
	try {
	    db.findObject("name", "bolt");
	    fail("bolt was deleted");
	} catch (NoSuchObjectException e) {
	}
	// The same number and name can be stored again, which shows the delete freed both keys as well
	// as the record.
	db.addObject(new Part(7, "bolt"));
	assertEquals(2, count(db.elements()));
	db.destroyDatabase();
    }

    @Test
    public void elementsReturnsEveryObjectOnce() throws Throwable {
	NDBMAdapter db = create("parts");
	db.addObject(new Part(7, "bolt"));
	db.addObject(new Part(8, "nut"));
	Vector names = new Vector();
	// The record order of the enumeration is not fixed, so the names are checked by membership
	// only.
	for (Enumeration e = db.elements(); e.hasMoreElements(); ) {
	    names.addElement(((Part) e.nextElement()).name);
	}
	assertEquals(2, names.size());
	assertTrue(names.contains("bolt") && names.contains("nut"));
	db.destroyDatabase();
    }

    @Test
    public void reopensWithItsObjectsAndKeys() throws Throwable {
	NDBMAdapter db = create("parts");
	db.addObject(new Part(7, "bolt"));
	int nut = db.addObject(new Part(8, "nut"));
	db.flushDatabase();
	db.closeDatabase();
	db = new NDBMAdapter(url("parts"));
	assertEquals("nut", ((Part) db.getObject(nut)).name);
	assertEquals(nut, db.findObjectHandle("name", "nut"));
	// Handles keep counting from the stored state after a reopen, so the next handle is nut + 1.
	assertEquals(nut + 1, db.addObject(new Part(9, "washer")));
	assertArrayEquals(KEYS, db.whatFields());
	db.closeDatabase();
	try {
	    new NDBMAdapter(url("nothing"));
	    fail("nothing was created");
	} catch (NoSuchDatabaseException e) {
	}
	new NDBMAdapter(url("parts")).destroyDatabase();
    }

    @Test
    public void aFailedOpenReleasesTheLock() throws Throwable {
	create("parts").closeDatabase();
	Path sta = new File(folder.getRoot(), "parts.sta").toPath();
	File clear = new File(folder.getRoot(), "parts.clear");
	byte[] state = Files.readAllBytes(sta);
	// A single byte is not valid serialized state, so the open must fail, and the .clear file must
	// remain afterwards.
	Files.write(sta, new byte[] { 1 });
	try {
	    new NDBMAdapter(url("parts"));
	    fail("the state cannot be read");
	} catch (NoSuchDatabaseException e) {
	}
	assertTrue(clear.exists());
	Files.write(sta, state);
	// With the state restored, each dbm is deleted in turn, and the test expects every open to
	// fail with DatabaseError and leave the .clear file.
	String[] dbms = { "parts.2.dbm", "parts.0.dbm" };
	for (int i = 0; i < dbms.length; i++) {
	    new File(folder.getRoot(), dbms[i]).delete();
	    try {
		new NDBMAdapter(url("parts"));
		fail(dbms[i] + " is gone");
	    } catch (DatabaseError e) {
	    }
	    assertTrue(clear.exists());
	}
    }

    @Test
    public void destroyDatabaseRemovesItsFiles() throws Throwable {
	NDBMAdapter db = create("parts");
	db.addObject(new Part(7, "bolt"));
	db.destroyDatabase();
	String[] left = folder.getRoot().list();
	// Only .dbm and .sta files are checked, so other files may remain after a destroy.
	for (int i = 0; i < left.length; i++) {
	    assertFalse(left[i], left[i].endsWith(".dbm") ||
			left[i].endsWith(".sta"));
	}
	try {
	    new NDBMAdapter(url("parts"));
	    fail("parts was destroyed");
	} catch (NoSuchDatabaseException e) {
	}
    }

    @Test
    public void transfersItsContentsToAnotherDatabase() throws Throwable {
	NDBMAdapter from = create("from");
	from.addObject(new Part(7, "bolt"));
	from.addObject(new Part(8, "nut"));
	NDBMAdapter to = create("to");
	// The target is an empty database with the same class and keys, and afterwards it must answer
	// key searches.
	from.transferContentsTo(to);
	assertEquals(8, ((Part) to.findObject("name", "nut")).number);
	assertEquals(2, count(to.elements()));
	from.destroyDatabase();
	to.destroyDatabase();
    }

    @Test
    public void refusesDuplicatesAndOtherAccessMethods() throws Throwable {
	NDBMAdapter db = create("parts");
	// The calls go through the SimpleDatabase interface type.
	SimpleDatabase simple = db;
	assertFalse(simple.areDuplicatesAllowed("name"));
	// Turning duplicates off is accepted, but turning them on, by name or by index, is refused.
	simple.allowDuplicates("name", false);
	try {
	    simple.allowDuplicates("name", true);
	    fail("duplicates are never allowed");
	} catch (DuplicateAlreadyStoredException e) {
	}
	try {
	    simple.allowDuplicates(0, true);
	    fail("duplicates are never allowed");
	} catch (DuplicateAlreadyStoredException e) {
	}
	try {
	    // Any replacement access method is refused, null included.
	    simple.useAccessMethod("name", null);
	    fail("the keys are dbms");
	} catch (AlreadyPopulatedException e) {
	}
	assertEquals(Part.class.toString(), simple.whatClass());
	assertArrayEquals(KEYS, db.whatFields());
	db.destroyDatabase();
    }

    private static int count(Enumeration e) {
	int n = 0;
	// The loop consumes the enumeration, so it cannot be walked again.
	for (; e.hasMoreElements(); e.nextElement()) {
	    n++;
	}
	return n;
    }
}
