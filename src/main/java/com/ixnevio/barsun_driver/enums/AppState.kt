package com.ixnevio.barsun_driver.enums

/**
 * Where the driver's active service stands; UserData.setStatus() maps the server's status string onto it.
 */
enum class AppState {
    /**
     * Constants are in trip order. Reordering them changes their ordinal values.
     */
    NONE,
    ASSIGNED,
    HEAD_TO_ORIGIN,
    ARRIVED_AT_ORIGIN,
    LOADING_STARTED,
    LOADING_FINISHED,
    HEAD_TO_DESTINATION,
    ARRIVED_AT_DESTINATION,
    UNLOADING_START
}
