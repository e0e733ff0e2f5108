package com.draletro.core.eventsystem;

/**
 * Latest network figures; a value below 0 means "not measured in this event".
 */
public class NetStatusEvent extends BaseEvent {

    /**
     * Each figure must be checked for below 0 on its own, since one event may carry only some of
     * them.
     */
    public final int packetLossRate;
    public final int delay;
    public final int pacing;

    public NetStatusEvent(int packetLossRate, int delay, int pacing) {
        super(false);
        this.packetLossRate = packetLossRate;
        this.delay = delay;
        this.pacing = pacing;
    }

    @Override
    public String toString() {
        return "NetStatusEvent{loss=" + packetLossRate + ", delay=" + delay + ", pacing=" + pacing + "}";
    }
}
