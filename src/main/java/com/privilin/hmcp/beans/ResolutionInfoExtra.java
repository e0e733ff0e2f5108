/*
 * Holds an integer view frame rate and prints it as ResolutionInfoExtra{viewFrameRate=N}.
 */
package com.privilin.hmcp.beans;

public class ResolutionInfoExtra {

    public int viewFrameRate;

    @Override
    public String toString() {
        return "ResolutionInfoExtra{" +
                "viewFrameRate=" + viewFrameRate +
                '}';
    }
}
