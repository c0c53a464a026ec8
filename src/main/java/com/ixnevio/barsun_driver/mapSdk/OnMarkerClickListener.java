package com.ixnevio.barsun_driver.mapSdk;

/**
 * The type of GooyaMap's marker-click listener field; no page event reaches it yet.
 */
public interface OnMarkerClickListener {
}
