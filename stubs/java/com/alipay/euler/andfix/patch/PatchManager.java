// Stand-in for AndFix's PatchManager (not served here): hot patching of dex code cannot happen on this host, so no
// patch is loaded or applied.
package com.alipay.euler.andfix.patch;

import android.content.Context;

import java.io.IOException;

public class PatchManager {

    public PatchManager(Context context) {
    }

    public void init(String appVersion) {
    }

    public void loadPatch() {
    }

    public void addPatch(String path) throws IOException {
    }
}
