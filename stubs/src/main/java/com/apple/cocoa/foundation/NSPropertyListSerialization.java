// Stand-in for Cocoa-Java's NSPropertyListSerialization: reads XML and old-style text property
// lists and writes XML ones, handing on to dd-plist; its arrays, dictionaries, strings and
// numbers become this stand-in's NSArray, NSDictionary, String and Number, and back.
package com.apple.cocoa.foundation;

import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

public class NSPropertyListSerialization {

    // the property list that the text holds, null when it holds none
    public static Object propertyListFromString(String string) {
        try {
            return fromPlist(com.dd.plist.PropertyListParser.parse(string.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static NSData XMLDataFromPropertyList(Object plist) {
        return new NSData(toPlist(plist).toXMLPropertyList().getBytes(StandardCharsets.UTF_8));
    }

    private static Object fromPlist(com.dd.plist.NSObject object) {
        if (object instanceof com.dd.plist.NSArray) {
            com.dd.plist.NSObject[] items = ((com.dd.plist.NSArray)object).getArray();
            NSMutableArray array = new NSMutableArray();
            for (int i = 0; i < items.length; i++)
                array.addObject(fromPlist(items[i]));
            return array;
        }
        if (object instanceof com.dd.plist.NSDictionary) {
            com.dd.plist.NSDictionary plist = (com.dd.plist.NSDictionary)object;
            NSMutableDictionary dictionary = new NSMutableDictionary();
            String[] keys = plist.allKeys();
            for (int i = 0; i < keys.length; i++)
                dictionary.setObjectForKey(fromPlist(plist.objectForKey(keys[i])), keys[i]);
            return dictionary;
        }
        if (object instanceof com.dd.plist.NSNumber) {
            com.dd.plist.NSNumber number = (com.dd.plist.NSNumber)object;
            if (number.isInteger())
                return Long.valueOf(number.longValue());
            if (number.isReal())
                return Double.valueOf(number.doubleValue());
            // A boolean becomes the string YES or NO in this stub, unlike Cocoa, which keeps it a
            // boolean number.
            return number.boolValue() ? "YES" : "NO";
        }
        if (object instanceof com.dd.plist.NSData)
            return new NSData(((com.dd.plist.NSData)object).bytes());
        // Any other value, a date among them, becomes its text in this stub, where Cocoa gives a
        // date object.
        return object.toString();
    }

    private static com.dd.plist.NSObject toPlist(Object object) {
        if (object instanceof NSArray) {
            NSArray array = (NSArray)object;
            com.dd.plist.NSArray plist = new com.dd.plist.NSArray(array.count());
            for (int i = 0; i < array.count(); i++)
                plist.setValue(i, toPlist(array.objectAtIndex(i)));
            return plist;
        }
        if (object instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary)object;
            com.dd.plist.NSDictionary plist = new com.dd.plist.NSDictionary();
            for (Enumeration keys = dictionary.keyEnumerator(); keys.hasMoreElements(); ) {
                Object key = keys.nextElement();
                plist.put(key.toString(), toPlist(dictionary.objectForKey(key)));
            }
            return plist;
        }
        if (object instanceof Double || object instanceof Float || object instanceof java.math.BigDecimal)
            return new com.dd.plist.NSNumber(((Number)object).doubleValue());
        if (object instanceof Number)
            return new com.dd.plist.NSNumber(((Number)object).longValue());
        if (object instanceof NSData)
            return new com.dd.plist.NSData(((NSData)object).bytes(0, ((NSData)object).length()));
        // A Boolean or a date is written as a string in this stub, not as a property list boolean
        // or date as in Cocoa.
        return new com.dd.plist.NSString(object.toString());
    }
}
