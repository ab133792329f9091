package com.evberia.SlashDock;

/**
 * SPScanner is a class that scans through a string looking for substrings
 * always working forward and allowing interspersed calls to hasString*() and scan*()
 * All scanXXX() calls start where the last left off.<br>
 * <br>
 * scanString() and scanUpToString() are case insensitive.
 */

public class SPScanner {

	protected int loc = 0;
	protected String str = null;
	/**
	 * Searches run on lowerStr but text is cut from str at the same indices, which relies on
	 * lowercasing keeping the length.
	 */
	protected String lowerStr = null;
	
	/** creates an SPScanner with the given text */
	public SPScanner(String text) {
		str = text;
		if (str != null) {
			lowerStr = str.toLowerCase(); 		
		}		
		loc = 0;
	}
	
	/** determines if the index is at the end of the string */
	public boolean isAtEnd() {
		if (str == null) { return true; }
		if (str.length() <= loc) { return true; } 
		return false;
	}
	
	/** returns all text up to the string */
	public String scanUpToString(String aString) {
		String scannedString = null;
				
		if (isAtEnd()) { return null; }

		// Returns "" when aString starts at the current position; on a miss it returns null and
		// moves to the end. The match itself is not consumed.
		int temp = lowerStr.indexOf(aString.toLowerCase(), loc);
		if (temp >= 0) {
			scannedString = str.substring(loc, temp); 
			loc = temp;			
		} else {
			// could not find it, put the index at the end
			loc = str.length();
		}
		
		return scannedString;
	}
	
	/** advances the index past the string */
	public void scanString(String aString) {
		
		if (isAtEnd()) { return; }
		 
		int temp = lowerStr.indexOf(aString.toLowerCase(), loc);
		if (temp != -1) {
			// Moves past the match; a miss moves to the end, so later scans return null.
			loc = temp + aString.length();
		} else {
			// could not find it, put the index at the end
			loc = str.length();
		}
	}
	
	/** determines if the string is present */
	public boolean hasString(String aString) {
		
		if (isAtEnd()) { return false; }		
		int temp = lowerStr.indexOf(aString.toLowerCase(), loc);		
		if (temp == -1) { return false; }
						
		return true;
	}

	/** determines if aString appears before limitString appears */
	public boolean hasStringBeforeString(String aString, String limitString) {
		
		if (isAtEnd()) { return false; }
		 
		// Looks ahead without moving the position.
		int temp = lowerStr.indexOf(aString.toLowerCase(), loc);
		if (temp != -1) {			 
			int temp2 = lowerStr.indexOf(limitString.toLowerCase(), loc);
			
			if (temp2 == -1) {
				return true;
			}			
			
			if (temp < temp2) {
				return true;
			}			
		}
		return false;
	}
	
	/** return the contents of the tag */
	public String scanContentsOfTagIntoString(String anOpenTag, String aCloseTag) {
		
		if (isAtEnd()) { return null; }
		
		String scannedString = null;
		
		// A missing open or close tag returns null with the position at the end; an empty open tag
		// matches at the current position.
		if (scanUpToString(anOpenTag) != null) {			
			scanString(anOpenTag);
			scannedString = scanUpToString(aCloseTag);
		}
						
		return scannedString;
	}
}
