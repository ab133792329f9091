// Stand-in for Cocoa-Java's NSData: a run of bytes, read from a file or made empty.
package com.apple.cocoa.foundation;

import java.io.File;
import java.nio.file.Files;

public class NSData extends NSObject {
    private final byte[] bytes;

    public NSData() {
        this(new byte[0]);
    }

    public NSData(byte[] bytes) {
        this.bytes = bytes;
    }

    // the file's bytes, null when it can't be read
    public static NSData dataWithContentsOfMappedFile(File file) {
        try {
            // Reads the whole file into memory, where Cocoa maps it instead.
            return new NSData(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return null;
        }
    }

    public int length() {
        return bytes.length;
    }

    public byte[] bytes(int offset, int length) {
        byte[] out = new byte[length];
        System.arraycopy(bytes, offset, out, 0, length);
        return out;
    }
}
