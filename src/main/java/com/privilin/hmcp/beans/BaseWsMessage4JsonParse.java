package com.privilin.hmcp.beans;

/**
 * A message of the instance websocket whose data is parsed into T.
 */
public class BaseWsMessage4JsonParse<T> {
    /**
     * Because generics are erased, the type T must be given to the parser explicitly.
     */
    public String type;
    public String event;
    public T data;
}
