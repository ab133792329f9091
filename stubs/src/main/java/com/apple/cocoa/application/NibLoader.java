// Part of the Cocoa-Java stand-in host: reads a nib. A nib here is a plain text property list
// in the resources, NAME.nib, a dictionary whose "objects" list holds one dictionary per object:
//   class      the object's class (a bare name is one of com.apple.cocoa.application)
//   name       the name that outlets and connections use; "owner" is the nib's owner
//   target, delegate   the name of the object they connect to
//   action     the target's one-argument method to send
//   outlets    fields of this object = names of the objects they hold
//   items      an NSMenu's menu items (an item with items has a submenu), an NSTabView's tabs
//   columns    an NSTableView's columns (numeric = YES: its cells are numbers)
//   any other key: the object's setter of that name (title -> setTitle), given the value.
// The loader creates the objects, sets the owner's fields of the same names as the objects,
// connects targets, actions, delegates and outlets, and sends awakeFromNib to the objects and
// the owner. The named objects are kept for the host's typed commands.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPropertyListSerialization;
import com.apple.cocoa.foundation.NSSelector;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class NibLoader {
    // the named objects of every nib loaded
    static final Map outlets = new HashMap();

    private final Map names = new HashMap();
    private final List created = new ArrayList();

    static boolean load(String name, Object owner) {
        String path = NSBundle.mainBundle().pathForResource(name, "nib");
        NSData data = path == null ? null : NSData.dataWithContentsOfMappedFile(new File(path));
        if (data == null)
            return false;
        NSDictionary nib = (NSDictionary)NSPropertyListSerialization.propertyListFromString(
            new String(data.bytes(0, data.length()), StandardCharsets.UTF_8));
        try {
            new NibLoader().load(nib, owner);
            return true;
        } catch (Exception e) {
            System.out.println("NibLoader: cannot load " + name + ": " + e);
            e.printStackTrace();
            return false;
        }
    }

    private void load(NSDictionary nib, Object owner) throws Exception {
        names.put("owner", owner);
        NSArray objects = (NSArray)nib.objectForKey("objects");
        for (int i = 0; i < objects.count(); i++)
            create((NSDictionary)objects.objectAtIndex(i), null);
        for (int i = 0; i < created.size(); i += 2)
            connect(created.get(i), (NSDictionary)created.get(i + 1));
        for (Iterator i = names.keySet().iterator(); i.hasNext(); ) {
            String name = (String)i.next();
            if (!name.equals("owner") && field(owner.getClass(), name) != null)
                setField(owner, name, names.get(name));
        }
        names.remove("owner");
        outlets.putAll(names);
        NSSelector awake = new NSSelector("awakeFromNib", new Class[0]);
        for (int i = 0; i < created.size(); i += 2)
            NSApplication.sendIfImplemented(created.get(i), awake, new Object[0]);
        NSApplication.sendIfImplemented(owner, awake, new Object[0]);
    }

    private Object create(NSDictionary dict, Class defaultClass) throws Exception {
        String className = (String)dict.objectForKey("class");
        Class c = className == null ? defaultClass
            : Class.forName(className.indexOf('.') < 0 ? "com.apple.cocoa.application." + className : className);
        java.lang.reflect.Constructor constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object object = constructor.newInstance();
        for (Enumeration keys = dict.keyEnumerator(); keys.hasMoreElements(); ) {
            String key = (String)keys.nextElement();
            Object value = dict.objectForKey(key);
            if (key.equals("items")) {
                NSArray items = (NSArray)value;
                NSMenu submenu = object instanceof NSMenuItem ? new NSMenu((String)dict.objectForKey("title")) : null;
                for (int i = 0; i < items.count(); i++) {
                    NSDictionary item = (NSDictionary)items.objectAtIndex(i);
                    if (object instanceof NSTabView)
                        ((NSTabView)object).addTabViewItem((NSTabViewItem)create(item, NSTabViewItem.class));
                    else
                        (submenu != null ? submenu : (NSMenu)object).addItem((NSMenuItem)create(item, NSMenuItem.class));
                }
                if (submenu != null)
                    ((NSMenuItem)object).setSubmenu(submenu);
            } else if (key.equals("columns")) {
                NSArray columns = (NSArray)value;
                for (int i = 0; i < columns.count(); i++)
                    ((NSTableView)object).addTableColumn((NSTableColumn)create((NSDictionary)columns.objectAtIndex(i), NSTableColumn.class));
            } else if (key.equals("numeric")) {
                ((NSTableColumn)object).numeric = "YES".equals(value);
            } else if (!key.equals("class") && !key.equals("name") && !key.equals("target") && !key.equals("action")
                    && !key.equals("delegate") && !key.equals("outlets")) {
                set(object, key, value);
            }
        }
        if (dict.objectForKey("name") != null)
            names.put(dict.objectForKey("name"), object);
        created.add(object);
        created.add(dict);
        return object;
    }

    private void connect(Object object, NSDictionary dict) throws Exception {
        Object target = names.get(dict.objectForKey("target"));
        if (target != null)
            set(object, "target", target);
        if (dict.objectForKey("action") != null)
            set(object, "action", NSSelector.forAction(target, (String)dict.objectForKey("action")));
        if (dict.objectForKey("delegate") != null)
            set(object, "delegate", names.get(dict.objectForKey("delegate")));
        NSDictionary fields = (NSDictionary)dict.objectForKey("outlets");
        if (fields != null) {
            for (Enumeration keys = fields.keyEnumerator(); keys.hasMoreElements(); ) {
                String field = (String)keys.nextElement();
                setField(object, field, names.get(fields.objectForKey(field)));
            }
        }
    }

    // calls the object's one-argument setter for the key, converting a text value to its type
    private static void set(Object object, String key, Object value) throws Exception {
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        Method[] methods = object.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(setter) && methods[i].getParameterTypes().length == 1) {
                Class type = methods[i].getParameterTypes()[0];
                if (type == Integer.TYPE)
                    value = Integer.valueOf(value.toString());
                else if (type == Boolean.TYPE)
                    value = Boolean.valueOf("YES".equals(value));
                methods[i].invoke(object, new Object[] { value });
                return;
            }
        }
        throw new IllegalArgumentException("no " + setter + " in " + object.getClass().getName());
    }

    private static Field field(Class c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
            }
        }
        return null;
    }

    private static void setField(Object object, String name, Object value) throws Exception {
        Field f = field(object.getClass(), name);
        if (f == null)
            throw new IllegalArgumentException("no outlet " + name + " in " + object.getClass().getName());
        f.setAccessible(true);
        f.set(object, value);
    }
}
