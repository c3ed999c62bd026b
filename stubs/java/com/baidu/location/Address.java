// Stand-in for the Baidu location SDK (not to be had here): the parts of a fix's address. The setting gives one
// address text, which stands as the street; the other parts are unknown.
package com.baidu.location;

public class Address {
    public final String city;
    public final String district;
    public final String street;
    public final String streetNumber;

    Address(String street) {
        this.city = null;
        this.district = null;
        this.street = street;
        this.streetNumber = null;
    }
}
