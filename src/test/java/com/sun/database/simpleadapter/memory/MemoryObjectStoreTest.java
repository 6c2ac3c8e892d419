/*
 * Tests how MemoryObjectStore hands out and reuses handles, walks its objects and reads their
 * fields through HierarchicalField. The field tests include a nested path and every typed getter.
 * Each test builds its own store, so no state is shared between tests. The last test checks that
 * HierarchicalField refuses a missing field, a wrong field type and an object of the wrong class.
 */
package com.sun.database.simpleadapter.memory;

import static org.junit.Assert.*;

import com.sun.database.util.HierarchicalField;

import java.util.Hashtable;

import org.junit.Test;

public class MemoryObjectStoreTest {

    public static class Address {
	public int zip;
    }

    public static class Person {
	public String name = "Ann";
	public int age = 41;
	public short floor = 3;
	public long id = 9000000000L;
	public boolean member = true;
	public char grade = 'B';
	public double height = 1.72;
	public Address address = new Address();
    }

    @Test
    public void freedHandleIsReusedInItsOwnSlot() throws Exception {
	MemoryObjectStore store = new MemoryObjectStore(String.class);
	// Handles start at 0 and rise by one for each insert.
	assertEquals(0, store.insertObject("a"));
	assertEquals(1, store.insertObject("b"));
	assertEquals(2, store.insertObject("c"));
	store.removeObject(1);
	assertNull(store.getObject(1));
	// The freed handle 1 is handed out again before a new handle 3, and the object under handle 2
	// is left untouched.
	assertEquals(1, store.insertObject("d"));
	assertEquals("d", store.getObject(1));
	assertEquals("c", store.getObject(2));
    }

    @Test
    public void handlesFreedPastTheLookaheadAreNotHandedOutOverLiveObjects()
	throws Exception {
	MemoryObjectStore store = new MemoryObjectStore(String.class);
	Hashtable live = new Hashtable();
	// The 51 inserts take handles 0 through 50, and live mirrors the store by handle.
	for (int i = 0; i < 51; i++) {
	    live.put(store.insertObject("o" + i), "o" + i);
	}
	store.removeObject(10);
	live.remove(10);
	store.removeObject(20);
	live.remove(20);
	// Hashtable.put returns null only when the key was absent, so each of the next 59 handles must
	// differ from every live one.
	for (int i = 51; i < 110; i++) {
	    int handle = store.insertObject("o" + i);
	    assertNull("handle " + handle + " was live", live.put(handle, "o" + i));
	}
	// Every live object must still read back under its own handle, which shows no insert overwrote
	// another object.
	for (Object handle : live.keySet()) {
	    assertEquals(live.get(handle), store.getObject((Integer) handle));
	}
    }

    @Test
    public void walksTheStoredObjects() throws Exception {
	MemoryObjectStore store = new MemoryObjectStore(String.class);
	store.insertObject("a");
	store.insertObject("b");
	// The walk returns the objects in insert order here, and it ends after the second.
	assertEquals("a", store.getFirstObject());
	assertTrue(store.hasMoreObjects());
	assertEquals("b", store.getNextObject());
	assertFalse(store.hasMoreObjects());
    }

    @Test
    public void readsFieldsThroughHierarchicalFields() throws Exception {
	MemoryObjectStore store = new MemoryObjectStore(Person.class);
	Person p = new Person();
	p.address.zip = 94043;
	int h = store.insertObject(p);
	assertEquals("Ann", store.getObjectFieldValue(field("name"), h));
	assertEquals(41, store.getObjectFieldInt(field("age"), h));
	assertEquals(3, store.getObjectFieldShort(field("floor"), h));
	assertEquals(9000000000L, store.getObjectFieldLong(field("id"), h));
	assertTrue(store.getObjectFieldBoolean(field("member"), h));
	assertEquals('B', store.getObjectFieldChar(field("grade"), h));
	assertEquals(1.72, store.getObjectFieldDouble(field("height"), h), 0);
	// The path first reads the address field of the Person and then the zip field of that Address.
	assertEquals(94043, store.getObjectFieldInt(field("address.zip"), h));
	assertEquals(Person.class.toString(), store.whatClass());
	assertSame(Person.class, store.getClassInStore());
	store.destroyObjectStore();
	// Once the store is destroyed, it no longer reports a stored class.
	assertNull(store.getClassInStore());
    }

    @Test
    public void hierarchicalFieldRefusesWhatDoesNotFit() throws Exception {
	try {
	    // Address has no public street field, so the constructor's getField call throws.
	    field("address.street");
	    fail("no such field");
	} catch (NoSuchFieldException e) {
	}
	try {
	    // Field.getInt cannot widen a String, so it throws IllegalArgumentException.
	    field("name").getInt(new Person());
	    fail("a String is not an int");
	} catch (IllegalArgumentException e) {
	}
	try {
	    // The first field on the path is read from a String instead of a Person, which throws
	    // IllegalArgumentException.
	    field("address.zip").getInt("not a person");
	    fail("not the stored class");
	} catch (IllegalArgumentException e) {
	}
    }

    private static HierarchicalField field(String path)
	throws NoSuchFieldException {
	return new HierarchicalField(Person.class, path);
    }
}
