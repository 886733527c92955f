// Stand-in for io.fabric.sdk.android Fabric: keeps the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Kit[] sKits;

    /**
     * Stores kits only; real Fabric initializes them.
     */
    public static void with(Context context, Kit... kits) {
        sKits = kits;
    }
}
