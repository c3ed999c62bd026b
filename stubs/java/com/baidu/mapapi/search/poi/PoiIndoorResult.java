// Stand-in for the Baidu search SDK (not to be had here): indoor places (nothing asks for them here).
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
