// Stand-in for AndroidX's MultiDex (not served here): this host loads all classes at once, so there is nothing to install.
package androidx.multidex;

import android.content.Context;

public class MultiDex {

    public static void install(Context context) {
    }
}
