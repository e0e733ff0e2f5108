// Stand-in for AndroidAutoSize's CustomAdapt (me.jessyan:autosize, not served here): the interface
// only; with no AutoSize engine behind it, layouts are not rescaled.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
