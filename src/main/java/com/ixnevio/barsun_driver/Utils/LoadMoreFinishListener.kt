/*
 * Callback invoked once a load-more operation has finished.
 */
package com.ixnevio.barsun_driver.Utils

interface LoadMoreFinishListener {
    public fun finishLoading()
}
