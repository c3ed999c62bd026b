// Stand-in for the Baidu location SDK (not to be had here): how often a client reports; the other settings are accepted.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    int mScanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void disableCache(boolean disable) {
    }

    /** Milliseconds between reports; 0 reports once per start. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }
}
