// Stand-in for Fabric (io.fabric.sdk.android.Fabric): keeps the kits it was started with; no crash
// reports or analytics are sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric instance;
    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Arrays.asList(kits);
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        instance = new Fabric(kits);
        Log.d("Fabric", "started with " + instance.kits.size() + " kit(s)");
        return instance;
    }
}
