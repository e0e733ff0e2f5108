/*
 * Holds the settings for catching Java exceptions: an enable flag, a deliver flag and an array of
 * target packages. Each setter returns this, so calls can be chained. Fields left unset read as
 * false or null, and the array is stored as given.
 */
package com.velrinix.exception;

public class JavaOptions {
    private boolean enable;
    private boolean deliverException;
    private String[] targetPackage;


    public JavaOptions setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public JavaOptions setDeliverException(boolean deliver) {
        this.deliverException = deliver;
        return this;
    }

    public JavaOptions setTargetPackage(String[] targetPackageVal) {
        this.targetPackage = targetPackageVal;
        return this;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isDeliverException() {
        return deliverException;
    }

    public String[] getTargetPackage() {
        return targetPackage;
    }

}
