/*
 * Tests the key handling SimpleDatabasePrtl gives its subclasses, through a stub adapter with two
 * keys: name at index 0 and id at index 1. Each key gets a Tree whose duplicates setting, and
 * whether it already holds duplicates, the test sets directly. The tests check that a replacement
 * access method takes over the key's duplicates setting. They also check that one holding
 * forbidden duplicates is refused, and that a key can be named by index or by string.
 */
package com.sun.database.simpledatabase;

import static org.junit.Assert.*;

import java.util.Enumeration;

import org.junit.Test;

public class SimpleDatabasePrtlTest {

    /** An access method that holds duplicates or not, as a test sets it. */
    static class Tree extends BTree {
	boolean duplicatesAllowed;
	/**
	 * This marks a tree that already holds duplicate keys, so it cannot be told to disallow them.
	 */
	boolean holdsDuplicates;

	public boolean areDuplicatesAllowed() { return duplicatesAllowed; }

	public void allowDuplicates(boolean d)
	    throws DuplicateAlreadyStoredException {
	    if (!d && holdsDuplicates)
		throw new DuplicateAlreadyStoredException();
	    duplicatesAllowed = d;
	}

	/**
	 * These lookups and link changes are never exercised by these tests, so they are stubbed.
	 */
	public int findLink(Object k) { return 0; }
	public Enumeration findEnumeration(Object key) { return null; }
	public void removeLink(int linkval) {}
	public void insertLink(int linkval) {}
	public void destroyAccessMethod() {}
    }

    /** An adapter that takes the key handling of SimpleDatabasePrtl as it is. */
    static class Adapter extends SimpleDatabasePrtl {
	Adapter() {
	    // keyFieldStrings and keyTree run in parallel, and each key name's position picks its
	    // Tree.
	    keyFieldStrings = new String[] { "name", "id" };
	    keyTree = new AccessMethod[] { new Tree(), new Tree() };
	}

	public int addObject(Object o) { return 0; }
	public void deleteObject(int objectHandle) {}
	public Enumeration elements() { return null; }
	public Object getObject(int objectHandle) { return null; }
	public void destroyDatabase() {}
	public Enumeration findList(String key, Object k) { return null; }
	public Enumeration findList(int which, Object k) { return null; }
	public int findObjectHandle(int keyIndex, Object k) { return 0; }
	public int findObjectHandle(String keyString, Object k) { return 0; }
	public Object findObject(int which, Object k) { return null; }
	public Object findObject(String objectKey, Object k) { return null; }
    }

    @Test
    public void useAccessMethodCarriesTheDuplicatesSettingOver()
	throws Exception {
	Adapter db = new Adapter();
	db.allowDuplicates("id", true);
	Tree replacement = new Tree();
	// The replacement starts with duplicates off, so the assertions below show it took over the
	// true setting of id.
	db.useAccessMethod("id", replacement);
	assertTrue(replacement.areDuplicatesAllowed());
	assertTrue(db.areDuplicatesAllowed("id"));
	assertFalse(db.areDuplicatesAllowed("name"));
    }

    @Test
    public void useAccessMethodRefusesDuplicatesTheSettingForbids()
	throws Exception {
	Adapter db = new Adapter();
	Tree populated = new Tree();
	// The name key disallows duplicates, so a tree already holding them must be refused.
	populated.holdsDuplicates = true;
	try {
	    db.useAccessMethod("name", populated);
	    fail("duplicates are not allowed on name");
	} catch (AlreadyPopulatedException e) {
	}
    }

    @Test
    public void allowDuplicatesByIndexAndByName() throws Exception {
	Adapter db = new Adapter();
	// Index 0 and the name "name" address the same key.
	db.allowDuplicates(0, true);
	assertTrue(db.areDuplicatesAllowed("name"));
	db.allowDuplicates("name", false);
	assertFalse(db.areDuplicatesAllowed("name"));
	try {
	    // A name that is not a key is refused, both when setting duplicates and when reading the
	    // setting.
	    db.allowDuplicates("age", true);
	    fail("age is no key");
	} catch (NoSuchFieldException e) {
	}
	try {
	    db.areDuplicatesAllowed("age");
	    fail("age is no key");
	} catch (NoSuchFieldException e) {
	}
    }
}
