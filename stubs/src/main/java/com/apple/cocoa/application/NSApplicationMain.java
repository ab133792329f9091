// The Cocoa-Java stand-in host: what NSApplicationMain, the Dock, the mouse and the keyboard do
// on a Mac. main() loads MainMenu.nib with the application as owner, then runs the application;
// the commands typed on standard input run on the run loop between its timers:
//   menu                        print the Dock menu that the delegate's applicationDockMenu gives
//   mainmenu                    print the main menu
//   choose N[.M...]             pick a Dock menu item (m.N[.M...] for the main menu)
//   click OUTLET                press a nib button (a checkbox toggles its state)
//   type OUTLET TEXT            set a text field (TEXT may be empty) and send its action
//   tab OUTLET ID               select a tab view item
//   rows OUTLET                 print a table's rows, as its data source gives them
//   select OUTLET [ROW...]      select table rows (none: deselect all)
//   sort OUTLET COLUMN          click a column header
//   edit OUTLET ROW COLUMN VAL  edit a cell (a switch cell sends 0/1, a numeric column a number)
//   drag OUTLET FROM TO         drag one row above another row
//   drop OUTLET ROW TEXT        drop a text (a URL) on the table above ROW
//   show OUTLET                 print a window's state, a text view's text, a control's value
//   icon                        print the application icon
//   script COMMAND              run a command of SlashDock.scriptSuite
//   sleep SECONDS               let the run loop run
//   quit                        terminate; the end of the input does the same
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSPathUtilities;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPropertyListSerialization;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSScriptCommand;
import com.apple.cocoa.foundation.NSSelector;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class NSApplicationMain {

    public static void main(String[] args) throws Exception {
        // ~/Library/Preferences is there on every Mac
        new File(NSPathUtilities.stringByExpandingTildeInPath("~/Library/Preferences")).mkdirs();
        final NSApplication app = NSApplication.sharedApplication();
        if (!NSApplication.loadNibNamed("MainMenu", app))
            throw new IllegalStateException("MainMenu.nib cannot be loaded");
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        final String command = line.trim();
                        NSRunLoop.currentRunLoop().perform(new Runnable() {
                            public void run() {
                                command(command);
                            }
                        });
                    }
                } catch (Exception e) {
                    System.out.println("input: " + e);
                }
                NSRunLoop.currentRunLoop().perform(new Runnable() {
                    public void run() {
                        app.terminate(null);
                    }
                });
            }
        });
        reader.setDaemon(true);
        reader.start();
        app.run();
    }

    static void command(String line) {
        if (line.length() == 0)
            return;
        String[] words = line.split("\\s+", 5);
        String verb = words[0];
        try {
            if (verb.equals("menu")) {
                printMenu(dockMenu(), "", "");
            } else if (verb.equals("mainmenu")) {
                printMenu(NSApplication.sharedApplication().mainMenu(), "m.", "");
            } else if (verb.equals("choose")) {
                choose(words[1]);
            } else if (verb.equals("click")) {
                ((NSButton)outlet(words[1])).click();
            } else if (verb.equals("type")) {
                NSTextField field = (NSTextField)outlet(words[1]);
                if (field.isEnabled()) {
                    field.setStringValue(rest(line, 2));
                    field.sendAction();
                }
            } else if (verb.equals("tab")) {
                ((NSTabView)outlet(words[1])).selectTabViewItemWithIdentifier(words[2]);
            } else if (verb.equals("rows")) {
                printRows((NSTableView)outlet(words[1]));
            } else if (verb.equals("select")) {
                NSTableView table = (NSTableView)outlet(words[1]);
                String[] rows = rest(line, 2).split("\\s+");
                table.deselectAll(null);
                for (int i = 0; i < rows.length; i++) {
                    if (rows[i].length() > 0)
                        table.selectRow(Integer.parseInt(rows[i]), true);
                }
            } else if (verb.equals("sort")) {
                NSTableView table = (NSTableView)outlet(words[1]);
                send(table.delegate, "tableViewDidClickTableColumn", new Class[] { NSTableView.class, NSTableColumn.class },
                    new Object[] { table, column(table, words[2]) });
            } else if (verb.equals("edit")) {
                edit((NSTableView)outlet(words[1]), Integer.parseInt(words[2]), words[3], rest(line, 4));
            } else if (verb.equals("drag")) {
                NSTableView table = (NSTableView)outlet(words[1]);
                NSPasteboard pasteboard = new NSPasteboard();
                Object written = send(table.dataSource, "tableViewWriteRowsToPasteboard", new Class[] { NSTableView.class, NSArray.class, NSPasteboard.class },
                    new Object[] { table, new NSArray(Integer.valueOf(words[2])), pasteboard });
                if (Boolean.TRUE.equals(written))
                    drop(table, Integer.parseInt(words[3]), pasteboard);
                else
                    System.out.println("drag refused");
            } else if (verb.equals("drop")) {
                NSPasteboard pasteboard = new NSPasteboard();
                pasteboard.declareTypes(new NSArray("NSStringPboardType"), null);
                pasteboard.setDataForType(rest(line, 3), "NSStringPboardType");
                drop((NSTableView)outlet(words[1]), Integer.parseInt(words[2]), pasteboard);
            } else if (verb.equals("show")) {
                show(outlet(words[1]));
            } else if (verb.equals("icon")) {
                System.out.println("icon " + NSApplication.sharedApplication().applicationIconImage());
            } else if (verb.equals("script")) {
                script(words[1]);
            } else if (verb.equals("sleep")) {
                NSRunLoop.currentRunLoop().holdWork(Double.parseDouble(words[1]));
            } else if (verb.equals("quit")) {
                NSApplication.sharedApplication().terminate(null);
            } else {
                System.out.println("unknown command: " + line);
            }
        } catch (Exception e) {
            System.out.println(line + ": " + e);
        }
    }

    // the text after the first n words of the line
    private static String rest(String line, int n) {
        String[] words = line.split("\\s+", n + 1);
        return words.length > n ? words[n] : "";
    }

    private static Object outlet(String name) {
        Object object = NibLoader.outlets.get(name);
        if (object == null)
            throw new IllegalArgumentException("no outlet " + name);
        return object;
    }

    private static Object send(Object target, String name, Class[] types, Object[] args) throws Exception {
        return new NSSelector(name, types).invoke(target, args);
    }

    // the Dock menu, as the Dock asks the application's delegate for it when it opens
    private static NSMenu dockMenu() throws Exception {
        NSApplication app = NSApplication.sharedApplication();
        return (NSMenu)send(app.delegate(), "applicationDockMenu", new Class[] { NSApplication.class }, new Object[] { app });
    }

    private static void printMenu(NSMenu menu, String prefix, String indent) {
        for (int i = 0; i < menu.numberOfItems(); i++) {
            NSMenuItem item = menu.itemAtIndex(i);
            String number = prefix + (i + 1);
            if (item.isSeparatorItem()) {
                System.out.println(indent + number + " -----");
                continue;
            }
            System.out.println(indent + number + " " + (item.state() == NSCell.OnState ? "* " : "") + item.title()
                + (item.isEnabled() ? "" : " (disabled)"));
            if (item.submenu() != null)
                printMenu(item.submenu(), number + ".", indent + "  ");
        }
    }

    private static void choose(String path) throws Exception {
        NSMenu menu = path.startsWith("m.") ? NSApplication.sharedApplication().mainMenu() : dockMenu();
        String[] numbers = (path.startsWith("m.") ? path.substring(2) : path).split("\\.");
        NSMenuItem item = null;
        for (int i = 0; i < numbers.length; i++) {
            int index = Integer.parseInt(numbers[i]) - 1;
            if (menu == null || index < 0 || index >= menu.numberOfItems())
                throw new IllegalArgumentException("no item " + path);
            item = menu.itemAtIndex(index);
            menu = item.submenu();
        }
        if (item.isEnabled() && !item.isSeparatorItem())
            item.choose();
        else
            System.out.println("disabled: " + item.title());
    }

    private static NSTableColumn column(NSTableView table, String identifier) {
        for (int i = 0; i < table.columns.count(); i++) {
            NSTableColumn column = (NSTableColumn)table.columns.objectAtIndex(i);
            if (identifier.equals(column.identifier()))
                return column;
        }
        throw new IllegalArgumentException("no column " + identifier);
    }

    private static void printRows(NSTableView table) throws Exception {
        StringBuffer header = new StringBuffer("#");
        for (int c = 0; c < table.columns.count(); c++)
            header.append(c == 0 ? " " : " | ").append(((NSTableColumn)table.columns.objectAtIndex(c)).identifier());
        System.out.println(header);
        int count = ((Number)send(table.dataSource, "numberOfRowsInTableView", new Class[] { NSTableView.class }, new Object[] { table })).intValue();
        for (int row = 0; row < count; row++) {
            StringBuffer line = new StringBuffer().append(row).append(table.isRowSelected(row) ? "*" : "");
            for (int c = 0; c < table.columns.count(); c++) {
                Object value = send(table.dataSource, "tableViewObjectValueForLocation", new Class[] { NSTableView.class, NSTableColumn.class, Integer.TYPE },
                    new Object[] { table, table.columns.objectAtIndex(c), Integer.valueOf(row) });
                line.append(c == 0 ? " " : " | ").append(value == null ? "" : value);
            }
            System.out.println(line);
        }
    }

    private static void edit(NSTableView table, int row, String identifier, String text) throws Exception {
        NSTableColumn column = column(table, identifier);
        Object value = text;
        if (column.dataCell() instanceof NSButtonCell && ((NSButtonCell)column.dataCell()).buttonType == NSButtonCell.SwitchButton)
            value = Integer.valueOf(Integer.parseInt(text) == 0 ? 0 : 1);
        else if (column.numeric)
            value = text.length() == 0 ? null : Integer.valueOf(text);
        send(table.dataSource, "tableViewSetObjectValueForLocation", new Class[] { NSTableView.class, Object.class, NSTableColumn.class, Integer.TYPE },
            new Object[] { table, value, column, Integer.valueOf(row) });
    }

    // drops what the pasteboard holds above the row, when the data source takes it
    private static void drop(NSTableView table, int row, final NSPasteboard pasteboard) throws Exception {
        NSDraggingInfo info = new NSDraggingInfo() {
            public NSPasteboard draggingPasteboard() {
                return pasteboard;
            }
        };
        Object[] args = new Object[] { table, info, Integer.valueOf(row), Integer.valueOf(NSTableView.DropAbove) };
        Class[] types = new Class[] { NSTableView.class, NSDraggingInfo.class, Integer.TYPE, Integer.TYPE };
        Object operation = send(table.dataSource, "tableViewValidateDrop", types, args);
        if (((Number)operation).intValue() == 0)
            System.out.println("drop refused");
        else
            send(table.dataSource, "tableViewAcceptDrop", types, args);
    }

    private static void show(Object object) {
        String state;
        if (object instanceof NSPanel)
            state = ((NSPanel)object).title() + (((NSPanel)object).isVisible() ? ": front" : ": closed");
        else if (object instanceof NSTextView)
            state = ((NSTextView)object).string();
        else if (object instanceof NSButton)
            state = ((NSButton)object).title() + ": " + (((NSButton)object).state() == NSCell.OnState ? "on" : "off");
        else if (object instanceof NSControl)
            state = ((NSControl)object).stringValue();
        else if (object instanceof NSTabView)
            state = "tab " + ((NSTabView)object).selectedTabViewItem().identifier();
        else if (object instanceof NSTableView)
            state = ((NSTableView)object).numberOfSelectedRows() + " rows selected";
        else
            state = String.valueOf(object);
        if (object instanceof NSControl && !((NSControl)object).isEnabled())
            state = state + " (disabled)";
        System.out.println(state);
    }

    // creates the suite's CommandClass for the command and has it perform itself
    private static void script(String name) throws Exception {
        String path = NSBundle.mainBundle().pathForResource("SlashDock", "scriptSuite");
        NSData data = NSData.dataWithContentsOfMappedFile(new File(path));
        NSDictionary suite = (NSDictionary)NSPropertyListSerialization.propertyListFromString(new String(data.bytes(0, data.length()), "UTF-8"));
        NSDictionary command = (NSDictionary)((NSDictionary)suite.objectForKey("Commands")).objectForKey(name);
        if (command == null)
            throw new IllegalArgumentException("no command " + name);
        Class commandClass = Class.forName((String)command.objectForKey("CommandClass"));
        ((NSScriptCommand)commandClass.getDeclaredConstructor().newInstance()).performDefaultImplementation();
    }
}
