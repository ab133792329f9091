/*
 * Static helpers that convert between Cocoa Foundation collections and java.util collections,
 * write a string to a file, create directories, and make null-tolerant checks on arrays and
 * strings. The class is abstract and has only static members, so it is used without creating
 * instances.
 */
package com.evberia.SlashDock;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSPathUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public abstract class MiscUtil {

	// convert NSDictionary to Hashtable
	public static Hashtable hashtableForDictionary(NSDictionary dict) {		
		String key;
		Hashtable h = new Hashtable();
		// A null dictionary yields an empty Hashtable rather than null.
		if (dict != null) {					
			Enumeration e = dict.keyEnumerator();
			while (e.hasMoreElements()) {
				// Keys are cast to String, so a non-string key throws ClassCastException.
				key = (String)e.nextElement();
				h.put(key, dict.objectForKey(key));
			}
		}
		return h;		
	}
	
	// convert Java Map to NSDictionary
	public static NSMutableDictionary dictionaryFromHashtable(Map table) {
		Object key;
		NSMutableDictionary dict = new NSMutableDictionary();
		if (table != null) {
			Set keys = table.keySet();			
			Iterator i = keys.iterator();
			while (i.hasNext()) {
				key = i.next();				
				// Keys are stored by their toString form: an Integer key 1 becomes "1", and two
				// keys with the same text collapse into one entry, the later one winning.
				dict.setObjectForKey(table.get(key), key.toString());
			}
		}
		return dict;		
	}

	// convert java Vector to NSMutableArray
	public static NSMutableArray arrayFromVector(Vector v) {
		Object obj;
		NSMutableArray nsarray = new NSMutableArray();
		if (v != null) {
			Iterator e = v.iterator();
			while (e.hasNext()) {
				obj = e.next();
				nsarray.addObject(obj);
			}
		}
		return nsarray;
	}
	
	/**
	 * Replaces the file's contents. A null or empty path does nothing, and a null string produces
	 * an empty file. Text is encoded with the platform default charset.
	 */
	public static void writeToFile(String s, String filePath) {
		
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		
		FileOutputStream f = null;
		try {
			f = new FileOutputStream(filePath);	
			if (s== null || s.length() == 0) {
				f.write(new byte[0]);
			} else {
				f.write(s.getBytes());				
			}
			f.close();
		} catch (Exception e) {
			System.out.println("com.evberia.SlashDock: writeToFile: unable to open file " + filePath);			
			if (f != null) { try { f.close(); } catch (Exception e2) { } }
		}
	}

	public static boolean ensurePathExists(String path) {
		
		try {			
			// A leading tilde is expanded, so "~/Library/Foo" becomes a path under the user's home
			// directory.
			String expandedPath = NSPathUtilities.stringByExpandingTildeInPath(path);
			File f = new File(expandedPath);
			
			// Returns true for any existing path, even one that is a regular file.
			if (f.exists()) { return true; }
			
			// mkdirs also creates any missing parent directories and returns false if creation
			// fails.
			return f.mkdirs();
		} catch (Exception e) {
			System.out.println("com.evberia.SlashDock: Exception creating directory: " + e.getMessage());
		}	
		
		return false;
	}

	// check if array is null or empty
	public static boolean arrayHasContents(NSArray a) {
		if (a == null || a.count() <= 0) {
			return false;
		}
		return true;
	}	
	

	// do a string comparison, handle if both are null
	public static boolean stringsEqual(String s1, String s2) {
		
		// Two nulls count as equal, and a null never equals a non-null string.
		if (s1 == null && s2 == null) { return true; }
		if (s1 == null || s2 == null) { return false; }
	
		return (s1.equals(s2));
	}
}
