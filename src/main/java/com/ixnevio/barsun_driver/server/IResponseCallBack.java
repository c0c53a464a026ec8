/*
 * Outcomes a response body's validate method reports back to its caller.
 */
package com.ixnevio.barsun_driver.server;

public interface IResponseCallBack {

    void successful();

    void failed();

    void retry();

    void error();

}
