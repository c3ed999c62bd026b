// Stand-in for Qiniu's FixedZone (not served here): the upload host(s) it is given; uploads go to the first.
package com.qiniu.android.common;

public class FixedZone {
    private final String[] mUpHosts;

    public FixedZone(String[] upHosts) {
        mUpHosts = upHosts;
    }

    public String[] getUpHosts() {
        return mUpHosts;
    }
}
