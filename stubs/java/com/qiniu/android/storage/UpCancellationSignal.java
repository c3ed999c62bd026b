// Stand-in for Qiniu's UpCancellationSignal (not served here): polled while the file is sent; true stops the upload.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
