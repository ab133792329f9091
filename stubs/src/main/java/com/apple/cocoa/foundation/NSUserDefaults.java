// Stand-in for Cocoa-Java's NSUserDefaults: the persistent domain NAME is the XML property list
// ~/Library/Preferences/NAME.plist.
package com.apple.cocoa.foundation;

import java.io.File;
import java.nio.file.Files;

public class NSUserDefaults extends NSObject {
    private static final NSUserDefaults standardUserDefaults = new NSUserDefaults();

    public static NSUserDefaults standardUserDefaults() {
        return standardUserDefaults;
    }

    private File domainFile(String name) {
        return new File(NSPathUtilities.stringByExpandingTildeInPath("~/Library/Preferences/" + name + ".plist"));
    }

    // the domain's dictionary, null when it has none
    public NSDictionary persistentDomainForName(String name) {
        NSData data = NSData.dataWithContentsOfMappedFile(domainFile(name));
        if (data == null)
            return null;
        Object plist = NSPropertyListSerialization.propertyListFromString(new String(data.bytes(0, data.length()), java.nio.charset.StandardCharsets.UTF_8));
        return plist instanceof NSDictionary ? (NSDictionary)plist : null;
    }

    public void setPersistentDomainForName(NSDictionary domain, String name) {
        File file = domainFile(name);
        try {
            file.getParentFile().mkdirs();
            NSData data = NSPropertyListSerialization.XMLDataFromPropertyList(domain);
            // The domain goes to disk at once, as XML, while Cocoa's defaults system writes it in
            // its own time.
            Files.write(file.toPath(), data.bytes(0, data.length()));
        } catch (Exception e) {
            System.out.println("NSUserDefaults: cannot write " + file + ": " + e);
        }
    }

    // the domains are written when they are set
    public boolean synchronize() {
        return true;
    }
}
