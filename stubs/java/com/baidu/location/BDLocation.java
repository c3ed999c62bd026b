// Stand-in for the Baidu location SDK (not to be had here): a location fix, or a failure (TypeServerError)
// with no position.
package com.baidu.location;

public class BDLocation {
    public static final int TypeServerError = 167;
    static final int TYPE_FIX = 1;

    private final int mLocType;
    private final double mLatitude;
    private final double mLongitude;
    private final Address mAddress;

    BDLocation(int locType, double latitude, double longitude, String address) {
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
        mAddress = new Address(address);
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** The accuracy radius in metres; a set fix is exact. */
    public float getRadius() {
        return 0f;
    }

    /** The city is not known. */
    public String getCity() {
        return null;
    }

    public Address getAddress() {
        return mAddress;
    }
}
