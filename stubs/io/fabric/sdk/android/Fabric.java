// A plain stand-in for Fabric's kit loader, which Maven Central doesn't serve: it starts no kit.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
