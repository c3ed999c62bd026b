// Stand-in for the Baidu map SDK (not to be had here): a change of the map's centre and/or zoom.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    private final MapStatus mChange;

    MapStatusUpdate(MapStatus change) {
        mChange = change;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(mChange.target != null ? mChange.target : status.target,
                Float.isNaN(mChange.zoom) ? status.zoom : mChange.zoom);
    }
}
