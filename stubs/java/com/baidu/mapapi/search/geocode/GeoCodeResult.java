// Stand-in for the Baidu search SDK (not to be had here): a geocode result (nothing asks for one here).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
