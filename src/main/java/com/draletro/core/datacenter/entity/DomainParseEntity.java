package com.draletro.core.datacenter.entity;

import android.text.TextUtils;

import com.pb.nano.Zennorio;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * One server entry (BE or stream server): its port and its addresses in the order they are tried
 * (domain, IPv6, IPv4). portType 0 is one forward port for all streams; any other type carries a
 * port per stream in portMap.
 */
public class DomainParseEntity {

    /**
     * Copy-on-write so that isEnable can walk the list while another thread replaces or edits
     * entries. The order is domain, IPv6, IPv4.
     */
    public CopyOnWriteArrayList<AddressUseStatus> mAddressUseStatuses;
    public int portType;
    /**
     * Used only when portType is not 0. create leaves it empty, so callers fill it.
     */
    public Map<String, Integer> portMap = new HashMap<>();
    private String domainUrl;
    private int port;
    private boolean isSpare;
    private boolean reported;

    /**
     * The main resource is never spare. The ResourceAddress and Spare_resource_address overloads
     * mark their entries spare.
     */
    public static DomainParseEntity parseFrom(Zennorio.GameResource resource) {
        return create(resource.resourceDomain, resource.resourceIpv6Address, resource.resourceIpv4Address,
                resource.resourceIpv4Portseg, false);
    }

    public static DomainParseEntity parseFrom(Zennorio.ResourceAddress address) {
        return create(address.resourceDomain, address.resourceIpv6Address, address.resourceIpv4Address,
                address.resourceIpv4Portseg, true);
    }

    public static DomainParseEntity parseFrom(ARLEntity.Game_resource resource) {
        return create(resource.getResource_domain(), resource.getResource_ipv6_address(),
                resource.getResource_ipv4_address(), resource.getResource_ipv4_portseg(), false);
    }

    public static DomainParseEntity parseFrom(ARLEntity.Spare_resource_address address) {
        return create(address.getResource_domain(), address.getResource_ipv6_address(),
                address.getResource_ipv4_address(), address.getResource_ipv4_portseg(), true);
    }

    /**
     * The port segment counts in hundreds: segment 480 is port 48000. An IPv6 address is kept in
     * brackets, ready for a URL.
     */
    static DomainParseEntity create(String domain, String ipv6, String ipv4, int portSeg, boolean spare) {
        DomainParseEntity entity = new DomainParseEntity();
        entity.domainUrl = domain;
        // Segment 480 gives 48000, and segment 0 gives port 0.
        entity.port = portSeg * 100;
        entity.isSpare = spare;
        CopyOnWriteArrayList<AddressUseStatus> statuses = new CopyOnWriteArrayList<>();
        AddressUseStatus domainStatus = new AddressUseStatus();
        domainStatus.setConnectType(AddressUseStatus.ConnectType.domain);
        // Null becomes empty so every address is non-null. Empty means unset.
        domainStatus.setAddress(domain == null ? "" : domain);
        AddressUseStatus ipv6Status = new AddressUseStatus();
        ipv6Status.setConnectType(AddressUseStatus.ConnectType.ipv6);
        // 2001:db8::1 becomes [2001:db8::1], which can be joined to ":port" directly.
        ipv6Status.setAddress(TextUtils.isEmpty(ipv6) ? "" : "[" + ipv6 + "]");
        AddressUseStatus ipv4Status = new AddressUseStatus();
        ipv4Status.setConnectType(AddressUseStatus.ConnectType.ipv4);
        ipv4Status.setAddress(ipv4 == null ? "" : ipv4);
        // Adding in this order makes the list order the try order.
        statuses.add(domainStatus);
        statuses.add(ipv6Status);
        statuses.add(ipv4Status);
        entity.mAddressUseStatuses = statuses;
        return entity;
    }

    /**
     * An entry can be tried while one of its addresses is set and not given up.
     */
    public boolean isEnable() {
        if (mAddressUseStatuses == null) {
            return false;
        }
        for (AddressUseStatus status : mAddressUseStatuses) {
            // Null entries are tolerated because setAddressUseStatuses accepts any list.
            if (status != null && !status.isDisable() && !TextUtils.isEmpty(status.getAddress())) {
                return true;
            }
        }
        return false;
    }

    public JSONObject getForwardPortJson() {
        // Built from portMap at call time. An empty map gives an empty object.
        return new JSONObject(portMap);
    }

    public String getDomainUrl() {
        return domainUrl;
    }

    public void setDomainUrl(String domainUrl) {
        this.domainUrl = domainUrl;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isSpare() {
        return isSpare;
    }

    public void setIsSpare(boolean isSpare) {
        this.isSpare = isSpare;
    }

    public boolean getReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    /**
     * Replaces the whole list, so isEnable then looks only at the new list.
     */
    public void setAddressUseStatuses(CopyOnWriteArrayList<AddressUseStatus> addressUseStatuses) {
        this.mAddressUseStatuses = addressUseStatuses;
    }

    @Override
    public String toString() {
        return "DomainParseEntity{domainUrl=" + domainUrl + ", port=" + port + ", portType=" + portType
                + ", isSpare=" + isSpare + ", addresses=" + mAddressUseStatuses + "}";
    }
}
