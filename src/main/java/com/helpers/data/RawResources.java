/*
 * Copies an InputStream into memory in 4096-byte reads until read returns -1. All the bytes are
 * then decoded at once as UTF-8, so a multibyte character split across two reads still decodes
 * whole.
 */
package com.helpers.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class RawResources {

    /**
     * Reads the whole stream as UTF-8 text. The stream is left open.
     */
    public static String readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = stream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
