/*
 * Stores three cities in an in-memory object store and prints each handle with fields read back
 * through HierarchicalField. It then keeps the same cities in an NDBMAdapter database, in a fresh
 * temporary directory, keyed on name and population. The database is searched by name, closed,
 * reopened from its URL alone, searched by key index, enumerated and finally destroyed. Each
 * database step needs the adapter opened by the step before it.
 */
import com.sun.database.simpleadapter.memory.MemoryObjectStore;
import com.sun.database.simpleadapter.ndbm.NDBMAdapter;
import com.sun.database.util.HierarchicalField;

import java.io.File;
import java.nio.file.Files;
import java.net.URL;
import java.util.Enumeration;

/**
 * Stores a few cities in a MemoryObjectStore and reads their fields
 * back, then keeps them in an NDBMAdapter database: create, fill,
 * search, close, reopen and destroy.
 */
public class Example {

    /**
     * ClassXlator rebuilds an object through its public no-argument constructor, and
     * HierarchicalField finds fields with getField, which sees only public fields; City keeps both
     * public.
     */
    public static class City {
	public String name;
	public int population;
	public double latitude;

	public City() {}

	City(String name, int population, double latitude) {
	    this.name = name;
	    this.population = population;
	    this.latitude = latitude;
	}
    }

    public static void main(String[] args) throws Throwable {
	City[] cities = { new City("Oslo", 709000, 59.91),
			  new City("Lima", 10092000, -12.05),
			  new City("Perth", 2141000, -31.95) };

	MemoryObjectStore store = new MemoryObjectStore(City.class);
	// A path with no dot leaves the HierarchicalField with no leading fields, so it reads the
	// field of the City itself.
	HierarchicalField name = new HierarchicalField(City.class, "name");
	HierarchicalField population =
	    new HierarchicalField(City.class, "population");
	HierarchicalField latitude =
	    new HierarchicalField(City.class, "latitude");
	for (int i = 0; i < cities.length; i++) {
	    int h = store.insertObject(cities[i]);
	    System.out.println("memory handle " + h + ": " +
			       store.getObjectFieldValue(name, h) + ", " +
			       store.getObjectFieldInt(population, h) +
			       " people, latitude " +
			       store.getObjectFieldDouble(latitude, h));
	}

	File dir = Files.createTempDirectory("example").toFile();
	URL url = new File(dir, "cities").toURI().toURL();
	// The order of this array fixes the key indexes, so index 0 is name and index 1 is population.
	NDBMAdapter db = new NDBMAdapter(url, City.class,
					 new String[] { "name", "population" });
	for (int i = 0; i < cities.length; i++) {
	    System.out.println("stored " + cities[i].name + " as handle " +
			       db.addObject(cities[i]));
	}
	City lima = (City) db.findObject("name", "Lima");
	System.out.println("found by name: Lima, " + lima.population +
			   " people");
	db.closeDatabase();

	// Only the URL is given: the class and key fields come back from the state the database
	// stored.
	db = new NDBMAdapter(url);
	// Key index 1 is population, so this looks up Perth by its population of 2141000.
	City perth = (City) db.findObject(1, Integer.valueOf(2141000));
	System.out.println("reopened, found by population: " + perth.name +
			   ", latitude " + perth.latitude);
	for (Enumeration e = db.elements(); e.hasMoreElements(); ) {
	    System.out.println("element: " + ((City) e.nextElement()).name);
	}
	db.destroyDatabase();
	System.out.println("destroyed " + dir + "/cities");
    }
}
