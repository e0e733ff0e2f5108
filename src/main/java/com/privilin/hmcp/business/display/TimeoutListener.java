package com.privilin.hmcp.business.display;

/**
 * TimeoutTrigger calls this when its delay passes, passing the trigger's data.
 */
public interface TimeoutListener<T> {

    void onTimeout(T data);
}
