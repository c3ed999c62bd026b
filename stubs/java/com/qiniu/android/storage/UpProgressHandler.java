// Stand-in for Qiniu's UpProgressHandler (not served here): the share of the file sent so far, 0 to 1, on the main thread.
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
