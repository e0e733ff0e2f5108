package com.draletro.core.datacenter.entity;

/**
 * One address of a server entry (its domain, IPv6 or IPv4 address) and whether it is in use or
 * was given up.
 */
public class AddressUseStatus {

    /**
     * The constant names are lower case and appear as written in toString output.
     */
    public enum ConnectType {
        domain, ipv6, ipv4
    }

    private ConnectType connectType;
    /**
     * Empty by default. DomainParseEntity.isEnable treats an empty address as unset.
     */
    private String address = "";
    private boolean inUse;
    /**
     * An address that is given up stays in the list. It is only skipped.
     */
    private boolean disable;

    public ConnectType getConnectType() {
        return connectType;
    }

    public void setConnectType(ConnectType connectType) {
        this.connectType = connectType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isInUse() {
        return inUse;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    @Override
    public String toString() {
        return "AddressUseStatus{" + connectType + ", address=" + address + ", inUse=" + inUse + ", disable=" + disable + "}";
    }
}
