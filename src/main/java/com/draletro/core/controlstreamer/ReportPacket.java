package com.draletro.core.controlstreamer;

/**
 * Value-array report sent to the stream server (PacketCreator.createValueArray); elementSize
 * tells which value array is written.
 */
public class ReportPacket {

    public byte reportType;
    public short sourceId;
    public long startSeq;
    public long endSeq;
    public byte elementSize;
    public short elementCount;
    /**
     * elementSize picks the array the same way: 2 means shortValues and 8 means longValues.
     */
    public byte[] byteValues;
    public short[] shortValues;
    public int[] intValues;
    public long[] longValues;
}
