package com.privilin.hmcp.cloud;

/**
 * Base of the listeners a file check reports to.
 */
public interface IBaseCheckListener {
}
