/*
 * Builds and parses a framed message: a 12-byte big-endian head (2-byte type, 2-byte sequence,
 * 8-byte millisecond timestamp) followed by the text bytes. encodePacket writes type 2 frames.
 * markAsResponse turns a received head into a head-only type 3 reply. readType, getPacketId and
 * decodePacket read the head back, forming the id as hex sequence, a dash, then hex timestamp.
 * isBridgeAvailable separately checks whether the bridge service resolves.
 */
package com.zennorio.lpmessage.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class PacketUtil {
  /**
   * For diff packet, the seq is aways be different.
   */
  private static short packetSequence = 0;

  /**
   * Returns true exactly when PackageManager resolves a service for the bind action in the bridge
   * package. The resolve result is logged either way.
   */
  public static boolean isBridgeAvailable(Context context) {
    PackageManager packageManager = context.getPackageManager();
    Intent serviceIntent = new Intent();
    serviceIntent.setAction("com.vrviu.ls.bridge.BIND_CREATE");
    serviceIntent.setPackage("com.vrviu.ls.bridge");

   boolean isAvailable = true;

    ResolveInfo info = packageManager.resolveService(
      serviceIntent,
      PackageManager.GET_SERVICES);

    LpLogger.log("Utils", "info: " + info);
    if (info == null) {
      isAvailable = false;
    }

    return isAvailable;
  }
  public static boolean isResponseType(short type) {
    boolean shouldResponse = false;
    if (type == 3) {
      shouldResponse = true;
    }

    return shouldResponse;
  }

  public static synchronized byte[] encodePacket(String readableContent) {
    // Incremented before writing, so the first packet carries 1. After a packet with 0x3FFF
    // (16383) is written, the counter resets to 0 and the next packet carries 1 again.
    // synchronized keeps increment and reset together across threads.
    packetSequence++;

    // Uses the platform default charset, which decodePacket also uses when rebuilding the text.
    byte[] content = readableContent.getBytes();
    //content: length of message data; 12: length of data head.
    int bufferSize = content.length + 12;
    ByteBuffer temBuffer = ByteBuffer.allocate(bufferSize);
    temBuffer.order(ByteOrder.BIG_ENDIAN);

    //type
    temBuffer.putShort((short) 2);
    //seq
    temBuffer.putShort(packetSequence);
    //timestamp
    long messageTime = System.currentTimeMillis();
    temBuffer.putLong(messageTime);

    temBuffer.put(content);

    int resetMaxValue = 0x3FFF;
    if (packetSequence == resetMaxValue) {
      packetSequence = 0;
    }

    return temBuffer.array();
  }

  public static byte[] markAsResponse(byte[] requestMessage) {
    int fixLength = 12;

    // Inputs shorter than the head yield an empty array rather than an exception.
    if(requestMessage.length < fixLength) {
      return new byte[0];
    }

    // Only the head is kept, so the reply carries the request's sequence and timestamp, and
    // therefore the same id, but no content.
    byte[] temp = Arrays.copyOf(requestMessage, fixLength);

    byte[] typeArray = toBytes((short) 3);
    temp[0] = typeArray[0];
    temp[1] = typeArray[1];


    return temp;
  }

  public static short readType(byte[] targetArray) {
    short ret = 0;

    int fixLength = 12;

    // Returns 0 for short input, which isValidType rejects.
    if(targetArray.length < fixLength) {
      return ret;
    }

    byte[] tem = Arrays.copyOf(targetArray, fixLength);
    ByteBuffer temBuffer = ByteBuffer.wrap(tem);
    temBuffer.order(ByteOrder.BIG_ENDIAN);

    ret = temBuffer.getShort();
    return ret;
  }

  public static boolean isValidType(short destType) {
    boolean ret = false;
    switch (destType) {
      case 1:
      case 2:
      case 3:
        ret = true;
        break;
    }

    return ret;
  }

  /**
   * There is no length check, so fewer than 12 bytes makes the ByteBuffer reads throw
   * BufferUnderflowException. Example: sequence 26 and timestamp 255 give "1a-ff".
   */
  public static String getPacketId(byte[] packet) {
    /**
     * 12: 2+2+8;
     */
    ByteBuffer tmpBuffer = ByteBuffer.wrap(packet);
    tmpBuffer.order(ByteOrder.BIG_ENDIAN);
    //skip type
    tmpBuffer.getShort();
    short seq = tmpBuffer.getShort();
    long timestamp = tmpBuffer.getLong();

    return Integer.toHexString(seq) + "-" + Long.toHexString(timestamp);
  }
  /**
   * Big-endian split matching the buffer order used elsewhere; for example, 3 becomes {0x00,
   * 0x03}.
   */
  public static byte[] toBytes(short num) {

    byte[] b = new byte[2];

    b[0] = (byte) ((num >> 8) & 0xff);//最高位
    b[1] = (byte) (num & 0xff);//最低位

    return b;

  }
  public static String[] decodePacket(byte[] packet) {
    /**
     * head of whole packet length.
     */
    int headLength = 12;
    if(packet.length < headLength) {
      return null;
    }

    String id = "";
    String message = "";
    /**
     * 12: 2+2+8;
     */
    ByteBuffer tmpBuffer = ByteBuffer.wrap(packet);
    tmpBuffer.order(ByteOrder.BIG_ENDIAN);
    //skip type
    tmpBuffer.getShort();
    short seq = tmpBuffer.getShort();
    long timestamp = tmpBuffer.getLong();

    id = Integer.toHexString(seq) + "-" + Long.toHexString(timestamp);
    // Everything after the head is the message, so a 12-byte packet gives an empty string.
    byte[] messageContent = new byte[packet.length - 12];
    tmpBuffer.get(messageContent);
    message = new String(messageContent);
    return new String[] {id, message};
  }
}
