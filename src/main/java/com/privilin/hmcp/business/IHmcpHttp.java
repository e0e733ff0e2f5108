package com.privilin.hmcp.business;

public interface IHmcpHttp {

    /**
     * Only sets the stop flag of the HTTP layer; the implementation decides what stopping means.
     */
    void setIsStop(boolean stop);
}
