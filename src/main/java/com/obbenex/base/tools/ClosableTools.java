package com.obbenex.base.tools;

import java.io.Closeable;
import java.io.IOException;

public class ClosableTools {

    /**
     * Closes quietly; null and an already closed stream are fine.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
