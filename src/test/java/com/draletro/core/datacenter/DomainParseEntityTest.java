package com.draletro.core.datacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draletro.core.datacenter.entity.AddressUseStatus;
import com.draletro.core.datacenter.entity.DomainParseEntity;
import com.draletro.core.manager.port_manager.PortConfig;
import com.draletro.core.manager.port_manager.PortConfigFactory;
import com.pb.nano.Zennorio;

import org.junit.Test;

/**
 * A stream server entry from the BE: its addresses in try order and its ports.
 */
public class DomainParseEntityTest {

    @Test
    public void resourceBecomesDomainIpv6Ipv4WithSegmentPort() {
        Zennorio.ResourceAddress address = new Zennorio.ResourceAddress();
        address.resourceDomain = "ls.example";
        address.resourceIpv6Address = "2001:db8::1";
        address.resourceIpv4Address = "127.0.0.1";
        // Port segment 480 becomes port 48000, a factor of 100.
        address.resourceIpv4Portseg = 480;

        DomainParseEntity entity = DomainParseEntity.parseFrom(address);

        assertEquals(48000, entity.getPort());
        assertTrue(entity.isSpare());
        // The try order is domain, then IPv6 in brackets, then IPv4.
        assertEquals(AddressUseStatus.ConnectType.domain, entity.mAddressUseStatuses.get(0).getConnectType());
        assertEquals("[2001:db8::1]", entity.mAddressUseStatuses.get(1).getAddress());
        assertEquals("127.0.0.1", entity.mAddressUseStatuses.get(2).getAddress());
        assertTrue(entity.isEnable());

        for (AddressUseStatus status : entity.mAddressUseStatuses) {
            status.setDisable(true);
        }
        assertFalse("an entry with every address given up is skipped", entity.isEnable());
    }

    @Test
    public void portTypeZeroKeepsDefaultPortsAndOthersUseTheMap() {
        assertNull(PortConfigFactory.create(null));

        DomainParseEntity entity = new DomainParseEntity();
        // With the property cleared, portType 0 gives signal port 0. If the property was set, it
        // is put back, and then the signal port must be 18121.
        String setting = System.clearProperty("draletro.streamPorts");
        PortConfig forwarded = PortConfigFactory.create(entity);
        assertEquals(0, forwarded.getSignalPort());
        if (setting != null) {
            System.setProperty("draletro.streamPorts", setting);
            assertEquals(18121, PortConfigFactory.create(entity).getSignalPort());
        }

        // A non-zero portType reads ports from the map, and a missing entry, here video, gives 0.
        entity.portType = 1;
        entity.portMap.put("signal", 50001);
        entity.portMap.put("audio", 50002);
        PortConfig mapped = PortConfigFactory.create(entity);
        assertEquals(50001, mapped.getSignalPort());
        assertEquals(50002, mapped.getAudioPort());
        assertEquals(0, mapped.getVideoPort());
    }
}
