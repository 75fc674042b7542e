/*
 * Reads an InputStream to its end into a byte array, copying 4 KB chunks into a growing buffer
 * until read returns -1. An empty stream gives an empty array.
 */
package com.yx35.core.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOHelper {
    /**
     * Reads the stream to its end. The caller closes it.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }
}
