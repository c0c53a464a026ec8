package com.ixnevio.barsun_driver.server;

// Callback for server calls: start and end bracket the request,
// then success, error or failed reports its result
public interface IHttpCallBack<T> {
    void start();

    void end();

    /**
     * Receives the body only after validate has accepted it and process has run.
     */
    void success(T body);

    void error(String errorMessage);

    void failed(String failedMessage);
}
