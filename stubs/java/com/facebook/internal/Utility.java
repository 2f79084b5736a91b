// Stand-in for the Facebook Android SDK (com.facebook.internal.Utility): the one helper the app uses,
// deleting a file or a directory tree.
package com.facebook.internal;

import java.io.File;

public final class Utility {

    private Utility() {
    }

    public static void deleteDirectory(File directoryOrFile) {
        if (directoryOrFile == null || !directoryOrFile.exists()) {
            return;
        }
        File[] children = directoryOrFile.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        directoryOrFile.delete();
    }
}
