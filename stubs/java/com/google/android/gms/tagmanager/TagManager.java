// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager.TagManager): there is no network
// container here, so loading uses the default container from the app's raw resource; events go to a
// DataLayer that keeps what is pushed.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TagManager {

    private static TagManager instance;

    private Context context;
    private final DataLayer dataLayer = new DataLayer();
    private boolean verbose;

    private TagManager() {
    }

    /** One manager (and data layer) per process; it reads resources through the latest context given. */
    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        Context app = context.getApplicationContext();
        instance.context = app != null ? app : context;
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enable) {
        verbose = enable;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    /** Reads the default container from the raw resource; the status is success only if that worked. */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        ContainerHolder holder;
        try {
            InputStream in = context.getResources().openRawResource(defaultContainerResourceId);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                holder = new ContainerHolder(new Container(containerId, out.toByteArray()),
                        new Status(0, "default container loaded"));
            } finally {
                in.close();
            }
        } catch (Resources.NotFoundException | IOException e) {
            holder = new ContainerHolder(null, new Status(8, "default container not readable: " + e));
        }
        if (verbose) {
            Log.v("TagManager", containerId + " " + holder.getStatus());
        }
        return new PendingResult<>(holder);
    }
}
