package com.draletro.core.controlstreamer;

/**
 * Quality statistics packet (type 54) sent by the stream server; one of the value arrays is set,
 * chosen by valueType (1, 2, 4 or 8 bytes per value).
 */
public class QualityStatPacket {

    public byte version;
    public short cmd;
    public long seq;
    public long msec;
    public byte valueType;
    public short valueCount;
    /**
     * valueType picks the array: 1 is byteValues, 2 shortValues, 4 intValues and 8 longValues.
     */
    public byte[] byteValues;
    public short[] shortValues;
    public int[] intValues;
    public long[] longValues;
}
