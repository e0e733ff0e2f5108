// Hand-written protobuf-nano messages of the session websocket (CGMessage envelope and the bodies
// chosen by its cmdtype), in the form the javanano generator gives, on the protobuf-javanano runtime.
package com.pb.nano;

/**
 * The outer interface only groups the message classes. Classes nested in an interface are
 * implicitly public and static.
 */
@SuppressWarnings("hiding")
public interface Zennorio {

  /**
   * Outer frame of every socket message. The payload stays encoded here; callers decode it with
   * parseFrom of the body class that matches cmdtype.
   */
  public static final class CGMessage extends com.google.protobuf.nano.MessageNano {

    private static volatile CGMessage[] _emptyArray;
    /**
     * Returns one shared zero-length array, built once under the runtime's lazy-init lock.
     * volatile lets other threads see it without taking the lock. A zero-length array has no
     * contents to change, so sharing it has no effect.
     */
    public static CGMessage[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGMessage[0];
          }
        }
      }
      return _emptyArray;
    }

    // int32 cmdtype = 1;
    public int cmdtype;

    // int32 version = 2;
    public int version;

    // bytes payload = 3;
    public byte[] payload;

    /**
     * Goes through clear, so a new message matches a cleared one.
     */
    public CGMessage() {
      clear();
    }

    /**
     * Zero, zero and an empty array are the proto3 defaults, which writeTo leaves out. cachedSize
     * -1 makes getCachedSize recompute.
     */
    public CGMessage clear() {
      cmdtype = 0;
      version = 0;
      payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
      cachedSize = -1;
      return this;
    }

    /**
     * Writes fields in field-number order and skips default values, so a cmdtype or version of 0
     * never reaches the wire. It reads back as 0 all the same.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // A negative int32 is sign-extended to 64 bits and takes 10 value bytes.
      if (this.cmdtype != 0) {
        output.writeInt32(1, this.cmdtype);
      }
      if (this.version != 0) {
        output.writeInt32(2, this.version);
      }
      // Arrays.equals compares contents, so any zero-length payload is skipped, not just the
      // shared EMPTY_BYTES. payload must not be null, because writeBytes reads its length.
      if (!java.util.Arrays.equals(this.payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        output.writeBytes(3, this.payload);
      }
      // The MessageNano base writes nothing, so fields read as unknown are not written back.
      super.writeTo(output);
    }

    /**
     * Must test exactly the same conditions as writeTo, or the length written ahead of this
     * message will not match its bytes. Example: cmdtype 5 alone gives 2 bytes, 1 for tag 8 and 1
     * for the value.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.cmdtype != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(1, this.cmdtype);
      }
      if (this.version != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(2, this.version);
      }
      if (!java.util.Arrays.equals(this.payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeBytesSize(3, this.payload);
      }
      return size;
    }

    /**
     * Reads tags until the end of input or the current limit. For scalar and bytes fields a later
     * occurrence replaces an earlier one.
     */
    @Override
    public CGMessage mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at the end of input or at the limit, which ends this message.
          case 0:
            return this;
          // Unknown fields are skipped and not kept. An end-group tag returns false and also ends
          // the message.
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is field 1 with wire type 0: 1 << 3 | 0.
          case 8: {
            this.cmdtype = input.readInt32();
            break;
          }
          // Tag 16 is field 2 as a varint: 2 << 3.
          case 16: {
            this.version = input.readInt32();
            break;
          }
          // Tag 26 is field 3 with wire type 2 (3 << 3 | 2): a length-prefixed byte string.
          case 26: {
            this.payload = input.readBytes();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for truncated or malformed data. Always returns a
     * new message.
     */
    public static CGMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGMessage(), data);
    }

    /**
     * Reads to the end of input or to the limit pushed by the caller. Embedded use needs that
     * limit set first.
     */
    public static CGMessage parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGMessage().mergeFrom(input);
    }
  }

  /**
   * Header sent as field 1 of most bodies below. The three strings must stay non-null, because
   * writeTo and computeSerializedSize call equals on them.
   */
  public static final class CommonHeader extends com.google.protobuf.nano.MessageNano {

    private static volatile CommonHeader[] _emptyArray;
    /**
     * Same shared zero-length array pattern as in CGMessage.
     */
    public static CommonHeader[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CommonHeader[0];
          }
        }
      }
      return _emptyArray;
    }

    // string requestId = 1;
    public String requestId;

    // int64 timestamp = 2;
    public long timestamp;

    // string token = 3;
    public String token;

    public CommonHeader() {
      clear();
    }

    /**
     * Empty strings and 0L are the defaults and are never written, so a receiver cannot tell ""
     * from a missing field.
     */
    public CommonHeader clear() {
      requestId = "";
      timestamp = 0L;
      token = "";
      cachedSize = -1;
      return this;
    }

    /**
     * Written in order 1, 2, 3. timestamp is a plain varint int64, so a negative value takes 10
     * bytes.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (!this.requestId.equals("")) {
        output.writeString(1, this.requestId);
      }
      if (this.timestamp != 0L) {
        output.writeInt64(2, this.timestamp);
      }
      if (!this.token.equals("")) {
        output.writeString(3, this.token);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo. Example: requestId "abc" alone is 1 tag byte + 1 length byte + 3 UTF-8
     * bytes = 5.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.requestId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(1, this.requestId);
      }
      if (this.timestamp != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(2, this.timestamp);
      }
      if (!this.token.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(3, this.token);
      }
      return size;
    }

    /**
     * The last occurrence of each field wins.
     */
    @Override
    public CommonHeader mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1 with wire type 2: 1 << 3 | 2.
          case 10: {
            this.requestId = input.readString();
            break;
          }
          // Tag 16 is field 2 as a varint.
          case 16: {
            this.timestamp = input.readInt64();
            break;
          }
          // Tag 26 is field 3 as a length-delimited string.
          case 26: {
            this.token = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CommonHeader parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CommonHeader(), data);
    }

    public static CommonHeader parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CommonHeader().mergeFrom(input);
    }
  }

  /**
   * Result block of most bodies: two int32 codes and a text. When all three hold defaults, the
   * block has no bytes of its own.
   */
  public static final class CommonResult extends com.google.protobuf.nano.MessageNano {

    private static volatile CommonResult[] _emptyArray;
    public static CommonResult[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CommonResult[0];
          }
        }
      }
      return _emptyArray;
    }

    // int32 gerrcode = 1;
    public int gerrcode;

    // int32 errcode = 2;
    public int errcode;

    // string message = 3;
    public String message;

    public CommonResult() {
      clear();
    }

    /**
     * These defaults match what the decoder leaves for absent fields, so a zero code and a missing
     * code look the same.
     */
    public CommonResult clear() {
      gerrcode = 0;
      errcode = 0;
      message = "";
      cachedSize = -1;
      return this;
    }

    /**
     * The codes are int32 varints; a negative code is sign-extended and takes 10 value bytes.
     * message must not be null.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.gerrcode != 0) {
        output.writeInt32(1, this.gerrcode);
      }
      if (this.errcode != 0) {
        output.writeInt32(2, this.errcode);
      }
      if (!this.message.equals("")) {
        output.writeString(3, this.message);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo. Example: gerrcode 1 and errcode 300 give 2 + 3 = 5 bytes, because 300 needs
     * two varint bytes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.gerrcode != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(1, this.gerrcode);
      }
      if (this.errcode != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(2, this.errcode);
      }
      if (!this.message.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(3, this.message);
      }
      return size;
    }

    /**
     * For each field, the last value read wins.
     */
    @Override
    public CommonResult mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is field 1 as a varint.
          case 8: {
            this.gerrcode = input.readInt32();
            break;
          }
          // Tag 16 is field 2 as a varint.
          case 16: {
            this.errcode = input.readInt32();
            break;
          }
          // Tag 26 is field 3 as a length-delimited UTF-8 string.
          case 26: {
            this.message = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CommonResult parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CommonResult(), data);
    }

    public static CommonResult parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CommonResult().mergeFrom(input);
    }
  }

  /**
   * Element of CGReqLaunchGame.extraInfo. Field 2 is a string between two int32 fields, so its tag
   * is 18, not 16.
   */
  public static final class ExtraParam extends com.google.protobuf.nano.MessageNano {

    private static volatile ExtraParam[] _emptyArray;
    public static ExtraParam[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new ExtraParam[0];
          }
        }
      }
      return _emptyArray;
    }

    // int32 bizId = 1;
    public int bizId;

    // string bizParam = 2;
    public String bizParam;

    // int32 bizVersion = 3;
    public int bizVersion;

    public ExtraParam() {
      clear();
    }

    /**
     * bizParam starts as "" so that writeTo can call equals on it.
     */
    public ExtraParam clear() {
      bizId = 0;
      bizParam = "";
      bizVersion = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * Written in order 1, 2, 3 with defaults skipped. bizParam must not be null.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.bizId != 0) {
        output.writeInt32(1, this.bizId);
      }
      if (!this.bizParam.equals("")) {
        output.writeString(2, this.bizParam);
      }
      if (this.bizVersion != 0) {
        output.writeInt32(3, this.bizVersion);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo. Example: bizId 1 with bizParam "x" gives 2 + 3 = 5 bytes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.bizId != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(1, this.bizId);
      }
      if (!this.bizParam.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(2, this.bizParam);
      }
      if (this.bizVersion != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(3, this.bizVersion);
      }
      return size;
    }

    /**
     * The last occurrence of each field wins.
     */
    @Override
    public ExtraParam mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is field 1 as a varint.
          case 8: {
            this.bizId = input.readInt32();
            break;
          }
          // Tag 18 is field 2 with wire type 2: 2 << 3 | 2.
          case 18: {
            this.bizParam = input.readString();
            break;
          }
          // Tag 24 is field 3 as a varint: 3 << 3.
          case 24: {
            this.bizVersion = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static ExtraParam parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new ExtraParam(), data);
    }

    public static ExtraParam parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new ExtraParam().mergeFrom(input);
    }
  }

  /**
   * Three int32 settings, carried by CGRspSessionOption and CGReqSetSessionOption. A 0 is never
   * written, so the other side cannot tell 0 from "not set".
   */
  public static final class SessionOption extends com.google.protobuf.nano.MessageNano {

    private static volatile SessionOption[] _emptyArray;
    public static SessionOption[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new SessionOption[0];
          }
        }
      }
      return _emptyArray;
    }

    // int32 heartbeatTimeout = 1;
    public int heartbeatTimeout;

    // int32 inactiveAlert = 2;
    public int inactiveAlert;

    // int32 inactiveTimeout = 3;
    public int inactiveTimeout;

    public SessionOption() {
      clear();
    }

    /**
     * All three settings start at 0, and 0 is not sent.
     */
    public SessionOption clear() {
      heartbeatTimeout = 0;
      inactiveAlert = 0;
      inactiveTimeout = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * Fields 1 to 3 as varints, with 0 skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.heartbeatTimeout != 0) {
        output.writeInt32(1, this.heartbeatTimeout);
      }
      if (this.inactiveAlert != 0) {
        output.writeInt32(2, this.inactiveAlert);
      }
      if (this.inactiveTimeout != 0) {
        output.writeInt32(3, this.inactiveTimeout);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo. Each non-zero value below 128 costs 2 bytes, so three small values give 6.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.heartbeatTimeout != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(1, this.heartbeatTimeout);
      }
      if (this.inactiveAlert != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(2, this.inactiveAlert);
      }
      if (this.inactiveTimeout != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(3, this.inactiveTimeout);
      }
      return size;
    }

    /**
     * The last value read wins.
     */
    @Override
    public SessionOption mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is field 1.
          case 8: {
            this.heartbeatTimeout = input.readInt32();
            break;
          }
          // Tag 16 is field 2.
          case 16: {
            this.inactiveAlert = input.readInt32();
            break;
          }
          // Tag 24 is field 3.
          case 24: {
            this.inactiveTimeout = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static SessionOption parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new SessionOption(), data);
    }

    public static SessionOption parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new SessionOption().mergeFrom(input);
    }
  }

  /**
   * Element of GameResource.vpadInfo: two int64 ids and a string. vpadCert must not be null.
   */
  public static final class PadInfo extends com.google.protobuf.nano.MessageNano {

    private static volatile PadInfo[] _emptyArray;
    public static PadInfo[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new PadInfo[0];
          }
        }
      }
      return _emptyArray;
    }

    // int64 vpadId = 1;
    public long vpadId;

    // int64 dpadId = 2;
    public long dpadId;

    // string vpadCert = 3;
    public String vpadCert;

    public PadInfo() {
      clear();
    }

    /**
     * Ids start at 0L and vpadCert at "", none of which are sent.
     */
    public PadInfo clear() {
      vpadId = 0L;
      dpadId = 0L;
      vpadCert = "";
      cachedSize = -1;
      return this;
    }

    /**
     * The int64 ids are plain varints: values up to 127 take 1 byte, negative values take 10.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.vpadId != 0L) {
        output.writeInt64(1, this.vpadId);
      }
      if (this.dpadId != 0L) {
        output.writeInt64(2, this.dpadId);
      }
      if (!this.vpadCert.equals("")) {
        output.writeString(3, this.vpadCert);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo; vpadId 1 with dpadId 2 gives 4 bytes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.vpadId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(1, this.vpadId);
      }
      if (this.dpadId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(2, this.dpadId);
      }
      if (!this.vpadCert.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(3, this.vpadCert);
      }
      return size;
    }

    /**
     * The last occurrence of each field wins.
     */
    @Override
    public PadInfo mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is field 1, an int64 varint.
          case 8: {
            this.vpadId = input.readInt64();
            break;
          }
          // Tag 16 is field 2, an int64 varint.
          case 16: {
            this.dpadId = input.readInt64();
            break;
          }
          // Tag 26 is field 3, a string.
          case 26: {
            this.vpadCert = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static PadInfo parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new PadInfo(), data);
    }

    public static PadInfo parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new PadInfo().mergeFrom(input);
    }
  }

  /**
   * Element of CGRspIDevSummary.userIdevInfo. vpadId is a repeated int64: it is written unpacked,
   * but both unpacked and packed forms are read.
   */
  public static final class UserInputDevInfo extends com.google.protobuf.nano.MessageNano {

    private static volatile UserInputDevInfo[] _emptyArray;
    public static UserInputDevInfo[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new UserInputDevInfo[0];
          }
        }
      }
      return _emptyArray;
    }

    // int64 player = 1;
    public long player;

    // repeated int64 vpadId = 2;
    public long[] vpadId;

    public UserInputDevInfo() {
      clear();
    }

    /**
     * The repeated field starts as the shared EMPTY_LONG_ARRAY, so it is not null after clear.
     */
    public UserInputDevInfo clear() {
      player = 0L;
      vpadId = com.google.protobuf.nano.WireFormatNano.EMPTY_LONG_ARRAY;
      cachedSize = -1;
      return this;
    }

    /**
     * player is written first, then one entry for each id.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.player != 0L) {
        output.writeInt64(1, this.player);
      }
      // One tag and one varint for each element: three ids give three field-2 entries.
      if (this.vpadId != null && this.vpadId.length > 0) {
        for (int i = 0; i < this.vpadId.length; i++) {
          output.writeInt64(2, this.vpadId[i]);
        }
      }
      super.writeTo(output);
    }

    /**
     * Each element is counted with its own tag byte, matching the unpacked writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.player != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(1, this.player);
      }
      if (this.vpadId != null && this.vpadId.length > 0) {
        for (int i = 0; i < this.vpadId.length; i++) {
          size += com.google.protobuf.nano.CodedOutputByteBufferNano
              .computeInt64Size(2, this.vpadId[i]);
        }
      }
      return size;
    }

    /**
     * Values read for vpadId are appended to the ones it already holds, so merging twice joins
     * both lists.
     */
    @Override
    public UserInputDevInfo mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is field 1 as a varint.
          case 8: {
            this.player = input.readInt64();
            break;
          }
          // Tag 16 is field 2 unpacked: one varint per tag.
          case 16: {
            // Counts how many field-2 entries follow in a row, this one included, then rewinds.
            // The count is at least 1.
            int arrayLength = com.google.protobuf.nano.WireFormatNano
                .getRepeatedFieldArrayLength(input, 16);
            // Existing elements stay in front of the new ones.
            int i = this.vpadId == null ? 0 : this.vpadId.length;
            long[] newArray = new long[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.vpadId, 0, newArray, 0, i);
            }
            // Every element except the last is followed by its repeated tag, which is consumed
            // here. The tag after the last element is left for the outer loop.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readInt64();
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = input.readInt64();
            this.vpadId = newArray;
            break;
          }
          // Tag 18 is field 2 with wire type 2: a packed block of varints behind a length.
          case 18: {
            int length = input.readRawVarint32();
            // Limits reading to the block, so getBytesUntilLimit reaches 0 at its end.
            int limit = input.pushLimit(length);
            // First pass to compute array length.
            int arrayLength = 0;
            // The first pass only counts. Example: a 3-byte block holding 1, 2 and 3 gives
            // arrayLength 3.
            int startPos = input.getPosition();
            while (input.getBytesUntilLimit() > 0) {
              input.readInt64();
              arrayLength++;
            }
            // Goes back to the start of the block for the pass that stores the values.
            input.rewindToPosition(startPos);
            int i = this.vpadId == null ? 0 : this.vpadId.length;
            long[] newArray = new long[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.vpadId, 0, newArray, 0, i);
            }
            for (; i < newArray.length; i++) {
              newArray[i] = input.readInt64();
            }
            this.vpadId = newArray;
            // Restores the outer limit so that reading continues after the block.
            input.popLimit(limit);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static UserInputDevInfo parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new UserInputDevInfo(), data);
    }

    public static UserInputDevInfo parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new UserInputDevInfo().mergeFrom(input);
    }
  }

  /**
   * Two int32 states, sent in CGNtfGameStatus.inputDevInfo.
   */
  public static final class InputDevInfo extends com.google.protobuf.nano.MessageNano {

    private static volatile InputDevInfo[] _emptyArray;
    public static InputDevInfo[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new InputDevInfo[0];
          }
        }
      }
      return _emptyArray;
    }

    // int32 keyboardState = 1;
    public int keyboardState;

    // int32 mouseState = 2;
    public int mouseState;

    public InputDevInfo() {
      clear();
    }

    public InputDevInfo clear() {
      keyboardState = 0;
      mouseState = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * Fields 1 and 2, with 0 skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.keyboardState != 0) {
        output.writeInt32(1, this.keyboardState);
      }
      if (this.mouseState != 0) {
        output.writeInt32(2, this.mouseState);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo; both values below 128 give 4 bytes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.keyboardState != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(1, this.keyboardState);
      }
      if (this.mouseState != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(2, this.mouseState);
      }
      return size;
    }

    /**
     * The last value read wins.
     */
    @Override
    public InputDevInfo mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is field 1.
          case 8: {
            this.keyboardState = input.readInt32();
            break;
          }
          // Tag 16 is field 2.
          case 16: {
            this.mouseState = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static InputDevInfo parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new InputDevInfo(), data);
    }

    public static InputDevInfo parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new InputDevInfo().mergeFrom(input);
    }
  }

  /**
   * Four int32 values, carried by CGNtfGameStatus, CGRspSetHostMethod, CGNtfCodecEvent and
   * CGRspUpdateDecodeInfo.
   */
  public static final class DecodeInfo extends com.google.protobuf.nano.MessageNano {

    private static volatile DecodeInfo[] _emptyArray;
    public static DecodeInfo[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new DecodeInfo[0];
          }
        }
      }
      return _emptyArray;
    }

    // int32 decodeType = 1;
    public int decodeType;

    // int32 streamType = 2;
    public int streamType;

    // int32 rtcRenderType = 3;
    public int rtcRenderType;

    // int32 decodeFps = 4;
    public int decodeFps;

    public DecodeInfo() {
      clear();
    }

    public DecodeInfo clear() {
      decodeType = 0;
      streamType = 0;
      rtcRenderType = 0;
      decodeFps = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * Fields 1 to 4 in order, with 0 values skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.decodeType != 0) {
        output.writeInt32(1, this.decodeType);
      }
      if (this.streamType != 0) {
        output.writeInt32(2, this.streamType);
      }
      if (this.rtcRenderType != 0) {
        output.writeInt32(3, this.rtcRenderType);
      }
      if (this.decodeFps != 0) {
        output.writeInt32(4, this.decodeFps);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo; decodeFps 30 alone costs 2 bytes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.decodeType != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(1, this.decodeType);
      }
      if (this.streamType != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(2, this.streamType);
      }
      if (this.rtcRenderType != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(3, this.rtcRenderType);
      }
      if (this.decodeFps != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(4, this.decodeFps);
      }
      return size;
    }

    /**
     * The last value read wins.
     */
    @Override
    public DecodeInfo mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is field 1.
          case 8: {
            this.decodeType = input.readInt32();
            break;
          }
          // Tag 16 is field 2.
          case 16: {
            this.streamType = input.readInt32();
            break;
          }
          // Tag 24 is field 3.
          case 24: {
            this.rtcRenderType = input.readInt32();
            break;
          }
          // Tag 32 is field 4 as a varint: 4 << 3.
          case 32: {
            this.decodeFps = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static DecodeInfo parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new DecodeInfo(), data);
    }

    public static DecodeInfo parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new DecodeInfo().mergeFrom(input);
    }
  }

  /**
   * A single string field; an empty rawInfo encodes to nothing.
   */
  public static final class GameInfo extends com.google.protobuf.nano.MessageNano {

    private static volatile GameInfo[] _emptyArray;
    public static GameInfo[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new GameInfo[0];
          }
        }
      }
      return _emptyArray;
    }

    // string rawInfo = 1;
    public String rawInfo;

    public GameInfo() {
      clear();
    }

    public GameInfo clear() {
      rawInfo = "";
      cachedSize = -1;
      return this;
    }

    /**
     * rawInfo must not be null.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (!this.rawInfo.equals("")) {
        output.writeString(1, this.rawInfo);
      }
      super.writeTo(output);
    }

    /**
     * Example: 200 ASCII characters cost 1 tag byte + 2 length bytes + 200 = 203.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.rawInfo.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(1, this.rawInfo);
      }
      return size;
    }

    @Override
    public GameInfo mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1, length-delimited.
          case 10: {
            this.rawInfo = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static GameInfo parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new GameInfo(), data);
    }

    public static GameInfo parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new GameInfo().mergeFrom(input);
    }
  }

  /**
   * Uses the same field numbers and types 1 to 5 as GameResource, so both read those fields from
   * the same bytes. Used for GameResource.spareResourceAddress and CGRspAllocSpareAddress.
   */
  public static final class ResourceAddress extends com.google.protobuf.nano.MessageNano {

    private static volatile ResourceAddress[] _emptyArray;
    public static ResourceAddress[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new ResourceAddress[0];
          }
        }
      }
      return _emptyArray;
    }

    // string resourceIpv4Address = 1;
    public String resourceIpv4Address;

    // string resourceIpv6Address = 2;
    public String resourceIpv6Address;

    // string resourceDomain = 3;
    public String resourceDomain;

    // int32 resourceIpv4Portseg = 4;
    public int resourceIpv4Portseg;

    // int32 addressType = 5;
    public int addressType;

    public ResourceAddress() {
      clear();
    }

    /**
     * Strings start as "" so that writeTo can call equals on them.
     */
    public ResourceAddress clear() {
      resourceIpv4Address = "";
      resourceIpv6Address = "";
      resourceDomain = "";
      resourceIpv4Portseg = 0;
      addressType = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * Three strings, then two int32 values. The strings must not be null.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (!this.resourceIpv4Address.equals("")) {
        output.writeString(1, this.resourceIpv4Address);
      }
      if (!this.resourceIpv6Address.equals("")) {
        output.writeString(2, this.resourceIpv6Address);
      }
      if (!this.resourceDomain.equals("")) {
        output.writeString(3, this.resourceDomain);
      }
      if (this.resourceIpv4Portseg != 0) {
        output.writeInt32(4, this.resourceIpv4Portseg);
      }
      if (this.addressType != 0) {
        output.writeInt32(5, this.addressType);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo field by field.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.resourceIpv4Address.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(1, this.resourceIpv4Address);
      }
      if (!this.resourceIpv6Address.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(2, this.resourceIpv6Address);
      }
      if (!this.resourceDomain.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(3, this.resourceDomain);
      }
      if (this.resourceIpv4Portseg != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(4, this.resourceIpv4Portseg);
      }
      if (this.addressType != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(5, this.addressType);
      }
      return size;
    }

    /**
     * The last occurrence of each field wins.
     */
    @Override
    public ResourceAddress mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1, a string.
          case 10: {
            this.resourceIpv4Address = input.readString();
            break;
          }
          // Tag 18 is field 2, a string.
          case 18: {
            this.resourceIpv6Address = input.readString();
            break;
          }
          // Tag 26 is field 3, a string.
          case 26: {
            this.resourceDomain = input.readString();
            break;
          }
          // Tag 32 is field 4 as a varint.
          case 32: {
            this.resourceIpv4Portseg = input.readInt32();
            break;
          }
          // Tag 40 is field 5 as a varint: 5 << 3.
          case 40: {
            this.addressType = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static ResourceAddress parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new ResourceAddress(), data);
    }

    public static ResourceAddress parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new ResourceAddress().mergeFrom(input);
    }
  }

  /**
   * 17 fields, two of them repeated messages. Fields 16 and 17 have tags above 127, so each of
   * their tags takes two bytes on the wire.
   */
  public static final class GameResource extends com.google.protobuf.nano.MessageNano {

    private static volatile GameResource[] _emptyArray;
    public static GameResource[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new GameResource[0];
          }
        }
      }
      return _emptyArray;
    }

    // string resourceIpv4Address = 1;
    public String resourceIpv4Address;

    // string resourceIpv6Address = 2;
    public String resourceIpv6Address;

    // string resourceDomain = 3;
    public String resourceDomain;

    // int32 resourceIpv4Portseg = 4;
    public int resourceIpv4Portseg;

    // int32 addressType = 5;
    public int addressType;

    // int32 resourceType = 6;
    public int resourceType;

    // string aSessionId = 7;
    public String aSessionId;

    // string vSessionId = 8;
    public String vSessionId;

    // string cSessionId = 9;
    public String cSessionId;

    // string flowSessionId = 10;
    public String flowSessionId;

    // string controlInfoUrl = 11;
    public String controlInfoUrl;

    // string chargeId = 12;
    public String chargeId;

    // int32 vpadTotal = 13;
    public int vpadTotal;

    // repeated PadInfo vpadInfo = 14;
    public com.pb.nano.Zennorio.PadInfo[] vpadInfo;

    // string vmid = 15;
    public String vmid;

    // int32 mouseMode = 16;
    public int mouseMode;

    // repeated ResourceAddress spareResourceAddress = 17;
    public com.pb.nano.Zennorio.ResourceAddress[] spareResourceAddress;

    public GameResource() {
      clear();
    }

    /**
     * Repeated fields get their element class's shared empty array. Every string becomes "" so
     * that writeTo can call equals on it.
     */
    public GameResource clear() {
      resourceIpv4Address = "";
      resourceIpv6Address = "";
      resourceDomain = "";
      resourceIpv4Portseg = 0;
      addressType = 0;
      resourceType = 0;
      aSessionId = "";
      vSessionId = "";
      cSessionId = "";
      flowSessionId = "";
      controlInfoUrl = "";
      chargeId = "";
      vpadTotal = 0;
      vpadInfo = com.pb.nano.Zennorio.PadInfo.emptyArray();
      vmid = "";
      mouseMode = 0;
      spareResourceAddress = com.pb.nano.Zennorio.ResourceAddress.emptyArray();
      cachedSize = -1;
      return this;
    }

    /**
     * Field-number order, with defaults and null elements skipped. A null string field makes
     * equals throw NullPointerException here.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (!this.resourceIpv4Address.equals("")) {
        output.writeString(1, this.resourceIpv4Address);
      }
      if (!this.resourceIpv6Address.equals("")) {
        output.writeString(2, this.resourceIpv6Address);
      }
      if (!this.resourceDomain.equals("")) {
        output.writeString(3, this.resourceDomain);
      }
      if (this.resourceIpv4Portseg != 0) {
        output.writeInt32(4, this.resourceIpv4Portseg);
      }
      if (this.addressType != 0) {
        output.writeInt32(5, this.addressType);
      }
      if (this.resourceType != 0) {
        output.writeInt32(6, this.resourceType);
      }
      if (!this.aSessionId.equals("")) {
        output.writeString(7, this.aSessionId);
      }
      if (!this.vSessionId.equals("")) {
        output.writeString(8, this.vSessionId);
      }
      if (!this.cSessionId.equals("")) {
        output.writeString(9, this.cSessionId);
      }
      if (!this.flowSessionId.equals("")) {
        output.writeString(10, this.flowSessionId);
      }
      if (!this.controlInfoUrl.equals("")) {
        output.writeString(11, this.controlInfoUrl);
      }
      if (!this.chargeId.equals("")) {
        output.writeString(12, this.chargeId);
      }
      if (this.vpadTotal != 0) {
        output.writeInt32(13, this.vpadTotal);
      }
      // Each PadInfo is its own field-14 entry with a length prefix. null entries are left out.
      if (this.vpadInfo != null && this.vpadInfo.length > 0) {
        for (int i = 0; i < this.vpadInfo.length; i++) {
          com.pb.nano.Zennorio.PadInfo element = this.vpadInfo[i];
          if (element != null) {
            output.writeMessage(14, element);
          }
        }
      }
      if (!this.vmid.equals("")) {
        output.writeString(15, this.vmid);
      }
      // The tag for field 16 is 128, written as the two bytes 0x80 0x01.
      if (this.mouseMode != 0) {
        output.writeInt32(16, this.mouseMode);
      }
      // Each ResourceAddress is its own field-17 entry.
      if (this.spareResourceAddress != null && this.spareResourceAddress.length > 0) {
        for (int i = 0; i < this.spareResourceAddress.length; i++) {
          com.pb.nano.Zennorio.ResourceAddress element = this.spareResourceAddress[i];
          if (element != null) {
            output.writeMessage(17, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo. computeMessageSize also caches each element's size, and writeTo uses those
     * cached sizes as length prefixes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.resourceIpv4Address.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(1, this.resourceIpv4Address);
      }
      if (!this.resourceIpv6Address.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(2, this.resourceIpv6Address);
      }
      if (!this.resourceDomain.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(3, this.resourceDomain);
      }
      if (this.resourceIpv4Portseg != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(4, this.resourceIpv4Portseg);
      }
      if (this.addressType != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(5, this.addressType);
      }
      if (this.resourceType != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(6, this.resourceType);
      }
      if (!this.aSessionId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(7, this.aSessionId);
      }
      if (!this.vSessionId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(8, this.vSessionId);
      }
      if (!this.cSessionId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(9, this.cSessionId);
      }
      if (!this.flowSessionId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(10, this.flowSessionId);
      }
      if (!this.controlInfoUrl.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(11, this.controlInfoUrl);
      }
      if (!this.chargeId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(12, this.chargeId);
      }
      if (this.vpadTotal != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(13, this.vpadTotal);
      }
      // Element sizes are computed and cached here, and writeTo reuses them.
      if (this.vpadInfo != null && this.vpadInfo.length > 0) {
        for (int i = 0; i < this.vpadInfo.length; i++) {
          com.pb.nano.Zennorio.PadInfo element = this.vpadInfo[i];
          if (element != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(14, element);
          }
        }
      }
      if (!this.vmid.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(15, this.vmid);
      }
      if (this.mouseMode != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(16, this.mouseMode);
      }
      if (this.spareResourceAddress != null && this.spareResourceAddress.length > 0) {
        for (int i = 0; i < this.spareResourceAddress.length; i++) {
          com.pb.nano.Zennorio.ResourceAddress element = this.spareResourceAddress[i];
          if (element != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(17, element);
          }
        }
      }
      return size;
    }

    /**
     * Scalars and strings: the last value wins. Repeated messages: new ones are appended.
     */
    @Override
    public GameResource mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            this.resourceIpv4Address = input.readString();
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            this.resourceIpv6Address = input.readString();
            break;
          }
          // Tag 26 is field 3.
          case 26: {
            this.resourceDomain = input.readString();
            break;
          }
          // Tag 32 is field 4 as a varint.
          case 32: {
            this.resourceIpv4Portseg = input.readInt32();
            break;
          }
          // Tag 40 is field 5.
          case 40: {
            this.addressType = input.readInt32();
            break;
          }
          // Tag 48 is field 6: 6 << 3.
          case 48: {
            this.resourceType = input.readInt32();
            break;
          }
          // Tag 58 is field 7: 7 << 3 | 2.
          case 58: {
            this.aSessionId = input.readString();
            break;
          }
          // Tag 66 is field 8.
          case 66: {
            this.vSessionId = input.readString();
            break;
          }
          // Tag 74 is field 9.
          case 74: {
            this.cSessionId = input.readString();
            break;
          }
          // Tag 82 is field 10.
          case 82: {
            this.flowSessionId = input.readString();
            break;
          }
          // Tag 90 is field 11.
          case 90: {
            this.controlInfoUrl = input.readString();
            break;
          }
          // Tag 98 is field 12.
          case 98: {
            this.chargeId = input.readString();
            break;
          }
          // Tag 104 is field 13 as a varint: 13 << 3.
          case 104: {
            this.vpadTotal = input.readInt32();
            break;
          }
          // Tag 114 is field 14: 14 << 3 | 2. A run of entries in a row is read in one go.
          case 114: {
            int arrayLength = com.google.protobuf.nano.WireFormatNano
                .getRepeatedFieldArrayLength(input, 114);
            // Existing elements stay first and new ones follow.
            int i = this.vpadInfo == null ? 0 : this.vpadInfo.length;
            com.pb.nano.Zennorio.PadInfo[] newArray =
                new com.pb.nano.Zennorio.PadInfo[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.vpadInfo, 0, newArray, 0, i);
            }
            // Each message is read, then its following tag 114, except after the last one.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new com.pb.nano.Zennorio.PadInfo();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new com.pb.nano.Zennorio.PadInfo();
            input.readMessage(newArray[i]);
            this.vpadInfo = newArray;
            break;
          }
          case 122: {
            this.vmid = input.readString();
            break;
          }
          // Tag 128 is field 16 as a varint. readTag returns the decoded number, not the two raw
          // bytes.
          case 128: {
            this.mouseMode = input.readInt32();
            break;
          }
          // Tag 138 is field 17: 17 << 3 | 2.
          case 138: {
            int arrayLength = com.google.protobuf.nano.WireFormatNano
                .getRepeatedFieldArrayLength(input, 138);
            int i = this.spareResourceAddress == null ? 0 : this.spareResourceAddress.length;
            com.pb.nano.Zennorio.ResourceAddress[] newArray =
                new com.pb.nano.Zennorio.ResourceAddress[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.spareResourceAddress, 0, newArray, 0, i);
            }
            // Same run-reading pattern as field 14.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new com.pb.nano.Zennorio.ResourceAddress();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new com.pb.nano.Zennorio.ResourceAddress();
            input.readMessage(newArray[i]);
            this.spareResourceAddress = newArray;
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static GameResource parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new GameResource(), data);
    }

    public static GameResource parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new GameResource().mergeFrom(input);
    }
  }

  /**
   * Body with only the header and result sub-messages.
   */
  public static final class CGRspLogin extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspLogin[] _emptyArray;
    public static CGRspLogin[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspLogin[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGRspLogin() {
      clear();
    }

    /**
     * Sub-messages start as null and are written only once they are set.
     */
    public CGRspLogin clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * A null header or result is left out entirely. An empty non-null one is written as a tag
     * followed by length 0.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * computeMessageSize caches each sub-message's size, and writeTo relies on that cache. Do not
     * change the message between the two passes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * A second header or result merges into the existing instance instead of replacing it.
     */
    @Override
    public CGRspLogin mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1, an embedded message.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2, an embedded message.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspLogin parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspLogin(), data);
    }

    public static CGRspLogin parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspLogin().mergeFrom(input);
    }
  }

  /**
   * Header and result only, with the same layout as CGRspLogin.
   */
  public static final class CGRspLogout extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspLogout[] _emptyArray;
    public static CGRspLogout[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspLogout[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGRspLogout() {
      clear();
    }

    public CGRspLogout clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Sizes cached here are the length prefixes that writeTo uses.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * A repeated sub-message merges into the existing instance.
     */
    @Override
    public CGRspLogout mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspLogout parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspLogout(), data);
    }

    public static CGRspLogout parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspLogout().mergeFrom(input);
    }
  }

  /**
   * Header only. With a null header the body encodes to zero bytes.
   */
  public static final class CGReqHeartbeat extends com.google.protobuf.nano.MessageNano {

    private static volatile CGReqHeartbeat[] _emptyArray;
    public static CGReqHeartbeat[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGReqHeartbeat[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    public CGReqHeartbeat() {
      clear();
    }

    public CGReqHeartbeat clear() {
      header = null;
      cachedSize = -1;
      return this;
    }

    /**
     * Writes the header when it is set and nothing else.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      super.writeTo(output);
    }

    /**
     * Either 0, or the tag and length plus the header's size.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      return size;
    }

    @Override
    public CGReqHeartbeat mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1; repeats merge into one header.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGReqHeartbeat parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGReqHeartbeat(), data);
    }

    public static CGReqHeartbeat parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGReqHeartbeat().mergeFrom(input);
    }
  }

  /**
   * Header and result, plus an int32 period in field 3.
   */
  public static final class CGRspHeartbeat extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspHeartbeat[] _emptyArray;
    public static CGRspHeartbeat[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspHeartbeat[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    // int32 period = 3;
    public int period;

    public CGRspHeartbeat() {
      clear();
    }

    public CGRspHeartbeat clear() {
      header = null;
      result = null;
      period = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * A period of 0 is not sent, so the other side cannot tell it from a missing period.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      if (this.period != 0) {
        output.writeInt32(3, this.period);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo; period 30 adds 2 bytes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      if (this.period != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(3, this.period);
      }
      return size;
    }

    /**
     * Sub-messages merge; period takes the last value.
     */
    @Override
    public CGRspHeartbeat mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
          // Tag 24 is field 3 as a varint.
          case 24: {
            this.period = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspHeartbeat parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspHeartbeat(), data);
    }

    public static CGRspHeartbeat parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspHeartbeat().mergeFrom(input);
    }
  }

  /**
   * 13 fields. extraInfo is repeated; vmid here is an int64, while GameResource.vmid is a string.
   */
  public static final class CGReqLaunchGame extends com.google.protobuf.nano.MessageNano {

    private static volatile CGReqLaunchGame[] _emptyArray;
    public static CGReqLaunchGame[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGReqLaunchGame[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // int64 gameId = 2;
    public long gameId;

    // string appToken = 3;
    public String appToken;

    // string opaque = 4;
    public String opaque;

    // int32 resourceType = 5;
    public int resourceType;

    // repeated ExtraParam extraInfo = 6;
    public com.pb.nano.Zennorio.ExtraParam[] extraInfo;

    // string streamInfo = 7;
    public String streamInfo;

    // string deviceInfo = 8;
    public String deviceInfo;

    // int64 dpadId = 9;
    public long dpadId;

    // int64 vpadId = 10;
    public long vpadId;

    // int64 vmid = 11;
    public long vmid;

    // int32 addressType = 12;
    public int addressType;

    // int32 debugMode = 13;
    public int debugMode;

    public CGReqLaunchGame() {
      clear();
    }

    /**
     * extraInfo starts as the shared empty array and strings start as "", so writeTo never sees
     * null after clear.
     */
    public CGReqLaunchGame clear() {
      header = null;
      gameId = 0L;
      appToken = "";
      opaque = "";
      resourceType = 0;
      extraInfo = com.pb.nano.Zennorio.ExtraParam.emptyArray();
      streamInfo = "";
      deviceInfo = "";
      dpadId = 0L;
      vpadId = 0L;
      vmid = 0L;
      addressType = 0;
      debugMode = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * Field-number order, with defaults and null extraInfo entries skipped. appToken, opaque,
     * streamInfo and deviceInfo must not be null.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.gameId != 0L) {
        output.writeInt64(2, this.gameId);
      }
      if (!this.appToken.equals("")) {
        output.writeString(3, this.appToken);
      }
      if (!this.opaque.equals("")) {
        output.writeString(4, this.opaque);
      }
      if (this.resourceType != 0) {
        output.writeInt32(5, this.resourceType);
      }
      // Each ExtraParam is its own field-6 entry with a length prefix.
      if (this.extraInfo != null && this.extraInfo.length > 0) {
        for (int i = 0; i < this.extraInfo.length; i++) {
          com.pb.nano.Zennorio.ExtraParam element = this.extraInfo[i];
          if (element != null) {
            output.writeMessage(6, element);
          }
        }
      }
      if (!this.streamInfo.equals("")) {
        output.writeString(7, this.streamInfo);
      }
      if (!this.deviceInfo.equals("")) {
        output.writeString(8, this.deviceInfo);
      }
      if (this.dpadId != 0L) {
        output.writeInt64(9, this.dpadId);
      }
      if (this.vpadId != 0L) {
        output.writeInt64(10, this.vpadId);
      }
      if (this.vmid != 0L) {
        output.writeInt64(11, this.vmid);
      }
      if (this.addressType != 0) {
        output.writeInt32(12, this.addressType);
      }
      if (this.debugMode != 0) {
        output.writeInt32(13, this.debugMode);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo. Example: gameId 1 with debugMode 1 and nothing else gives 4 bytes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.gameId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(2, this.gameId);
      }
      if (!this.appToken.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(3, this.appToken);
      }
      if (!this.opaque.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(4, this.opaque);
      }
      if (this.resourceType != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(5, this.resourceType);
      }
      if (this.extraInfo != null && this.extraInfo.length > 0) {
        for (int i = 0; i < this.extraInfo.length; i++) {
          com.pb.nano.Zennorio.ExtraParam element = this.extraInfo[i];
          if (element != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(6, element);
          }
        }
      }
      if (!this.streamInfo.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(7, this.streamInfo);
      }
      if (!this.deviceInfo.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(8, this.deviceInfo);
      }
      if (this.dpadId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(9, this.dpadId);
      }
      if (this.vpadId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(10, this.vpadId);
      }
      if (this.vmid != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(11, this.vmid);
      }
      if (this.addressType != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(12, this.addressType);
      }
      if (this.debugMode != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(13, this.debugMode);
      }
      return size;
    }

    /**
     * Scalars and strings: last wins. extraInfo: new entries are appended.
     */
    @Override
    public CGReqLaunchGame mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1, an embedded message.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 16 is field 2, an int64.
          case 16: {
            this.gameId = input.readInt64();
            break;
          }
          // Tag 26 is field 3.
          case 26: {
            this.appToken = input.readString();
            break;
          }
          // Tag 34 is field 4: 4 << 3 | 2.
          case 34: {
            this.opaque = input.readString();
            break;
          }
          // Tag 40 is field 5.
          case 40: {
            this.resourceType = input.readInt32();
            break;
          }
          // Tag 50 is field 6: 6 << 3 | 2. A run of entries is read together.
          case 50: {
            int arrayLength = com.google.protobuf.nano.WireFormatNano
                .getRepeatedFieldArrayLength(input, 50);
            int i = this.extraInfo == null ? 0 : this.extraInfo.length;
            com.pb.nano.Zennorio.ExtraParam[] newArray =
                new com.pb.nano.Zennorio.ExtraParam[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.extraInfo, 0, newArray, 0, i);
            }
            // Reads each ExtraParam and the following tag 50, except after the last one.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new com.pb.nano.Zennorio.ExtraParam();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new com.pb.nano.Zennorio.ExtraParam();
            input.readMessage(newArray[i]);
            this.extraInfo = newArray;
            break;
          }
          // Tag 58 is field 7.
          case 58: {
            this.streamInfo = input.readString();
            break;
          }
          // Tag 66 is field 8.
          case 66: {
            this.deviceInfo = input.readString();
            break;
          }
          // Tag 72 is field 9: 9 << 3.
          case 72: {
            this.dpadId = input.readInt64();
            break;
          }
          // Tag 80 is field 10.
          case 80: {
            this.vpadId = input.readInt64();
            break;
          }
          // Tag 88 is field 11.
          case 88: {
            this.vmid = input.readInt64();
            break;
          }
          // Tag 96 is field 12.
          case 96: {
            this.addressType = input.readInt32();
            break;
          }
          // Tag 104 is field 13: 13 << 3.
          case 104: {
            this.debugMode = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGReqLaunchGame parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGReqLaunchGame(), data);
    }

    public static CGReqLaunchGame parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGReqLaunchGame().mergeFrom(input);
    }
  }

  /**
   * Header, result, flowId, a GameResource and an int64 runningGameId.
   */
  public static final class CGRspLaunchGame extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspLaunchGame[] _emptyArray;
    public static CGRspLaunchGame[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspLaunchGame[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    // string flowId = 3;
    public String flowId;

    // GameResource gameResource = 4;
    public com.pb.nano.Zennorio.GameResource gameResource;

    // int64 runningGameId = 5;
    public long runningGameId;

    public CGRspLaunchGame() {
      clear();
    }

    /**
     * Sub-messages start as null and flowId starts as "".
     */
    public CGRspLaunchGame clear() {
      header = null;
      result = null;
      flowId = "";
      gameResource = null;
      runningGameId = 0L;
      cachedSize = -1;
      return this;
    }

    /**
     * flowId must not be null. A null gameResource is left out.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      if (!this.flowId.equals("")) {
        output.writeString(3, this.flowId);
      }
      if (this.gameResource != null) {
        output.writeMessage(4, this.gameResource);
      }
      if (this.runningGameId != 0L) {
        output.writeInt64(5, this.runningGameId);
      }
      super.writeTo(output);
    }

    /**
     * The nested GameResource size is computed and cached here; writeTo reuses it.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      if (!this.flowId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(3, this.flowId);
      }
      if (this.gameResource != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(4, this.gameResource);
      }
      if (this.runningGameId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(5, this.runningGameId);
      }
      return size;
    }

    /**
     * Sub-messages merge into existing instances; flowId and runningGameId take the last value.
     */
    @Override
    public CGRspLaunchGame mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
          // Tag 26 is field 3, a string.
          case 26: {
            this.flowId = input.readString();
            break;
          }
          // Tag 34 is field 4, an embedded GameResource.
          case 34: {
            if (this.gameResource == null) {
              this.gameResource = new com.pb.nano.Zennorio.GameResource();
            }
            input.readMessage(this.gameResource);
            break;
          }
          // Tag 40 is field 5, an int64 varint.
          case 40: {
            this.runningGameId = input.readInt64();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspLaunchGame parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspLaunchGame(), data);
    }

    public static CGRspLaunchGame parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspLaunchGame().mergeFrom(input);
    }
  }

  /**
   * Header and an int64 gameId.
   */
  public static final class CGReqExitGame extends com.google.protobuf.nano.MessageNano {

    private static volatile CGReqExitGame[] _emptyArray;
    public static CGReqExitGame[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGReqExitGame[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // int64 gameId = 2;
    public long gameId;

    public CGReqExitGame() {
      clear();
    }

    public CGReqExitGame clear() {
      header = null;
      gameId = 0L;
      cachedSize = -1;
      return this;
    }

    /**
     * A gameId of 0 is not sent.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.gameId != 0L) {
        output.writeInt64(2, this.gameId);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo; a gameId below 128 adds 2 bytes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.gameId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(2, this.gameId);
      }
      return size;
    }

    /**
     * The header merges; gameId takes the last value.
     */
    @Override
    public CGReqExitGame mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 16 is field 2, an int64.
          case 16: {
            this.gameId = input.readInt64();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGReqExitGame parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGReqExitGame(), data);
    }

    public static CGReqExitGame parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGReqExitGame().mergeFrom(input);
    }
  }

  /**
   * Header and result only.
   */
  public static final class CGRspExitGame extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspExitGame[] _emptyArray;
    public static CGRspExitGame[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspExitGame[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGRspExitGame() {
      clear();
    }

    public CGRspExitGame clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Caches the sub-message sizes that writeTo uses.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * Sub-messages merge on repeat.
     */
    @Override
    public CGRspExitGame mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspExitGame parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspExitGame(), data);
    }

    public static CGRspExitGame parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspExitGame().mergeFrom(input);
    }
  }

  /**
   * Header and result only; no list field is present in this class.
   */
  public static final class CGRspGameList extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspGameList[] _emptyArray;
    public static CGRspGameList[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspGameList[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGRspGameList() {
      clear();
    }

    public CGRspGameList clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Caches the sub-message sizes for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * Unknown fields are skipped and dropped.
     */
    @Override
    public CGRspGameList mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspGameList parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspGameList(), data);
    }

    public static CGRspGameList parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspGameList().mergeFrom(input);
    }
  }

  /**
   * Header and result only.
   */
  public static final class CGRspGameDetail extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspGameDetail[] _emptyArray;
    public static CGRspGameDetail[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspGameDetail[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGRspGameDetail() {
      clear();
    }

    public CGRspGameDetail clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Caches the sub-message sizes for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * Fields not listed here are skipped and dropped.
     */
    @Override
    public CGRspGameDetail mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspGameDetail parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspGameDetail(), data);
    }

    public static CGRspGameDetail parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspGameDetail().mergeFrom(input);
    }
  }

  /**
   * Header, an int32 type and a text message.
   */
  public static final class CGNtfSystem extends com.google.protobuf.nano.MessageNano {

    private static volatile CGNtfSystem[] _emptyArray;
    public static CGNtfSystem[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGNtfSystem[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // int32 type = 2;
    public int type;

    // string message = 3;
    public String message;

    public CGNtfSystem() {
      clear();
    }

    /**
     * message starts as "" so that writeTo can call equals on it.
     */
    public CGNtfSystem clear() {
      header = null;
      type = 0;
      message = "";
      cachedSize = -1;
      return this;
    }

    /**
     * A type of 0 and an empty message are not sent; message must not be null.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.type != 0) {
        output.writeInt32(2, this.type);
      }
      if (!this.message.equals("")) {
        output.writeString(3, this.message);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.type != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(2, this.type);
      }
      if (!this.message.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(3, this.message);
      }
      return size;
    }

    /**
     * The header merges; type and message take the last value.
     */
    @Override
    public CGNtfSystem mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 16 is field 2, a varint.
          case 16: {
            this.type = input.readInt32();
            break;
          }
          // Tag 26 is field 3, a string.
          case 26: {
            this.message = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGNtfSystem parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGNtfSystem(), data);
    }

    public static CGNtfSystem parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGNtfSystem().mergeFrom(input);
    }
  }

  /**
   * Header and result only.
   */
  public static final class CGCfmSystem extends com.google.protobuf.nano.MessageNano {

    private static volatile CGCfmSystem[] _emptyArray;
    public static CGCfmSystem[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGCfmSystem[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGCfmSystem() {
      clear();
    }

    public CGCfmSystem clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Caches the sub-message sizes for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * Sub-messages merge on repeat.
     */
    @Override
    public CGCfmSystem mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGCfmSystem parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGCfmSystem(), data);
    }

    public static CGCfmSystem parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGCfmSystem().mergeFrom(input);
    }
  }

  /**
   * 11 fields, five of them sub-messages. failureReason reuses the CommonResult type under field
   * 7.
   */
  public static final class CGNtfGameStatus extends com.google.protobuf.nano.MessageNano {

    private static volatile CGNtfGameStatus[] _emptyArray;
    public static CGNtfGameStatus[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGNtfGameStatus[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // int32 gameStatus = 2;
    public int gameStatus;

    // GameResource gameResource = 3;
    public com.pb.nano.Zennorio.GameResource gameResource;

    // DecodeInfo decodeInfo = 4;
    public com.pb.nano.Zennorio.DecodeInfo decodeInfo;

    // GameInfo gameInfo = 5;
    public com.pb.nano.Zennorio.GameInfo gameInfo;

    // InputDevInfo inputDevInfo = 6;
    public com.pb.nano.Zennorio.InputDevInfo inputDevInfo;

    // CommonResult failureReason = 7;
    public com.pb.nano.Zennorio.CommonResult failureReason;

    // int32 remainIdleDuration = 8;
    public int remainIdleDuration;

    // int32 remainHoldDuration = 9;
    public int remainHoldDuration;

    // int32 queueRank = 10;
    public int queueRank;

    // int32 queueTotal = 11;
    public int queueTotal;

    public CGNtfGameStatus() {
      clear();
    }

    /**
     * All five sub-messages start as null and are written only once set.
     */
    public CGNtfGameStatus clear() {
      header = null;
      gameStatus = 0;
      gameResource = null;
      decodeInfo = null;
      gameInfo = null;
      inputDevInfo = null;
      failureReason = null;
      remainIdleDuration = 0;
      remainHoldDuration = 0;
      queueRank = 0;
      queueTotal = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * Field-number order; null sub-messages and int32 values of 0 are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.gameStatus != 0) {
        output.writeInt32(2, this.gameStatus);
      }
      if (this.gameResource != null) {
        output.writeMessage(3, this.gameResource);
      }
      if (this.decodeInfo != null) {
        output.writeMessage(4, this.decodeInfo);
      }
      if (this.gameInfo != null) {
        output.writeMessage(5, this.gameInfo);
      }
      if (this.inputDevInfo != null) {
        output.writeMessage(6, this.inputDevInfo);
      }
      if (this.failureReason != null) {
        output.writeMessage(7, this.failureReason);
      }
      if (this.remainIdleDuration != 0) {
        output.writeInt32(8, this.remainIdleDuration);
      }
      if (this.remainHoldDuration != 0) {
        output.writeInt32(9, this.remainHoldDuration);
      }
      if (this.queueRank != 0) {
        output.writeInt32(10, this.queueRank);
      }
      if (this.queueTotal != 0) {
        output.writeInt32(11, this.queueTotal);
      }
      super.writeTo(output);
    }

    /**
     * Nested sizes, GameResource's included, are computed and cached here for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.gameStatus != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(2, this.gameStatus);
      }
      if (this.gameResource != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(3, this.gameResource);
      }
      if (this.decodeInfo != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(4, this.decodeInfo);
      }
      if (this.gameInfo != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(5, this.gameInfo);
      }
      if (this.inputDevInfo != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(6, this.inputDevInfo);
      }
      if (this.failureReason != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(7, this.failureReason);
      }
      if (this.remainIdleDuration != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(8, this.remainIdleDuration);
      }
      if (this.remainHoldDuration != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(9, this.remainHoldDuration);
      }
      if (this.queueRank != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(10, this.queueRank);
      }
      if (this.queueTotal != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(11, this.queueTotal);
      }
      return size;
    }

    /**
     * Sub-messages merge into existing instances; int32 fields take the last value.
     */
    @Override
    public CGNtfGameStatus mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 16 is field 2, a varint.
          case 16: {
            this.gameStatus = input.readInt32();
            break;
          }
          // Tag 26 is field 3, a GameResource.
          case 26: {
            if (this.gameResource == null) {
              this.gameResource = new com.pb.nano.Zennorio.GameResource();
            }
            input.readMessage(this.gameResource);
            break;
          }
          // Tag 34 is field 4, a DecodeInfo.
          case 34: {
            if (this.decodeInfo == null) {
              this.decodeInfo = new com.pb.nano.Zennorio.DecodeInfo();
            }
            input.readMessage(this.decodeInfo);
            break;
          }
          // Tag 42 is field 5: 5 << 3 | 2.
          case 42: {
            if (this.gameInfo == null) {
              this.gameInfo = new com.pb.nano.Zennorio.GameInfo();
            }
            input.readMessage(this.gameInfo);
            break;
          }
          // Tag 50 is field 6: 6 << 3 | 2.
          case 50: {
            if (this.inputDevInfo == null) {
              this.inputDevInfo = new com.pb.nano.Zennorio.InputDevInfo();
            }
            input.readMessage(this.inputDevInfo);
            break;
          }
          // Tag 58 is field 7, a CommonResult.
          case 58: {
            if (this.failureReason == null) {
              this.failureReason = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.failureReason);
            break;
          }
          // Tag 64 is field 8: 8 << 3.
          case 64: {
            this.remainIdleDuration = input.readInt32();
            break;
          }
          // Tag 72 is field 9.
          case 72: {
            this.remainHoldDuration = input.readInt32();
            break;
          }
          // Tag 80 is field 10.
          case 80: {
            this.queueRank = input.readInt32();
            break;
          }
          // Tag 88 is field 11.
          case 88: {
            this.queueTotal = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGNtfGameStatus parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGNtfGameStatus(), data);
    }

    public static CGNtfGameStatus parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGNtfGameStatus().mergeFrom(input);
    }
  }

  /**
   * Header and result only.
   */
  public static final class CGCfmGameStatus extends com.google.protobuf.nano.MessageNano {

    private static volatile CGCfmGameStatus[] _emptyArray;
    public static CGCfmGameStatus[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGCfmGameStatus[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGCfmGameStatus() {
      clear();
    }

    public CGCfmGameStatus clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Caches the sub-message sizes for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * Sub-messages merge on repeat.
     */
    @Override
    public CGCfmGameStatus mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGCfmGameStatus parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGCfmGameStatus(), data);
    }

    public static CGCfmGameStatus parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGCfmGameStatus().mergeFrom(input);
    }
  }

  /**
   * Header and result only.
   */
  public static final class CGRspMyGameList extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspMyGameList[] _emptyArray;
    public static CGRspMyGameList[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspMyGameList[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGRspMyGameList() {
      clear();
    }

    public CGRspMyGameList clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Caches the sub-message sizes for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * Unknown fields are skipped and dropped.
     */
    @Override
    public CGRspMyGameList mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspMyGameList parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspMyGameList(), data);
    }

    public static CGRspMyGameList parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspMyGameList().mergeFrom(input);
    }
  }

  /**
   * Header and an int64 gameId, the same layout as CGReqExitGame.
   */
  public static final class CGReqLaunchRank extends com.google.protobuf.nano.MessageNano {

    private static volatile CGReqLaunchRank[] _emptyArray;
    public static CGReqLaunchRank[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGReqLaunchRank[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // int64 gameId = 2;
    public long gameId;

    public CGReqLaunchRank() {
      clear();
    }

    public CGReqLaunchRank clear() {
      header = null;
      gameId = 0L;
      cachedSize = -1;
      return this;
    }

    /**
     * A gameId of 0 is not sent.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.gameId != 0L) {
        output.writeInt64(2, this.gameId);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.gameId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(2, this.gameId);
      }
      return size;
    }

    /**
     * The header merges; gameId takes the last value.
     */
    @Override
    public CGReqLaunchRank mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 16 is field 2, an int64.
          case 16: {
            this.gameId = input.readInt64();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGReqLaunchRank parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGReqLaunchRank(), data);
    }

    public static CGReqLaunchRank parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGReqLaunchRank().mergeFrom(input);
    }
  }

  /**
   * Header, result and four int32 values in fields 3 to 6.
   */
  public static final class CGRspLaunchRank extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspLaunchRank[] _emptyArray;
    public static CGRspLaunchRank[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspLaunchRank[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    // int32 rank = 3;
    public int rank;

    // int32 total = 4;
    public int total;

    // int32 ewtime = 5;
    public int ewtime;

    // int32 period = 6;
    public int period;

    public CGRspLaunchRank() {
      clear();
    }

    public CGRspLaunchRank clear() {
      header = null;
      result = null;
      rank = 0;
      total = 0;
      ewtime = 0;
      period = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * int32 values of 0 are not sent, so a 0 for rank or total reads the same as a missing one.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      if (this.rank != 0) {
        output.writeInt32(3, this.rank);
      }
      if (this.total != 0) {
        output.writeInt32(4, this.total);
      }
      if (this.ewtime != 0) {
        output.writeInt32(5, this.ewtime);
      }
      if (this.period != 0) {
        output.writeInt32(6, this.period);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo. Example: rank 3 and total 10 add 4 bytes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      if (this.rank != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(3, this.rank);
      }
      if (this.total != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(4, this.total);
      }
      if (this.ewtime != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(5, this.ewtime);
      }
      if (this.period != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(6, this.period);
      }
      return size;
    }

    /**
     * Sub-messages merge; the int32 fields take the last value.
     */
    @Override
    public CGRspLaunchRank mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
          // Tag 24 is field 3.
          case 24: {
            this.rank = input.readInt32();
            break;
          }
          // Tag 32 is field 4.
          case 32: {
            this.total = input.readInt32();
            break;
          }
          // Tag 40 is field 5.
          case 40: {
            this.ewtime = input.readInt32();
            break;
          }
          // Tag 48 is field 6.
          case 48: {
            this.period = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspLaunchRank parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspLaunchRank(), data);
    }

    public static CGRspLaunchRank parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspLaunchRank().mergeFrom(input);
    }
  }

  /**
   * Header and result only.
   */
  public static final class CGRspRegister extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspRegister[] _emptyArray;
    public static CGRspRegister[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspRegister[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGRspRegister() {
      clear();
    }

    public CGRspRegister clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Caches the sub-message sizes for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * Sub-messages merge on repeat.
     */
    @Override
    public CGRspRegister mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspRegister parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspRegister(), data);
    }

    public static CGRspRegister parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspRegister().mergeFrom(input);
    }
  }

  /**
   * Header and result only.
   */
  public static final class CGRspPlayingInfo extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspPlayingInfo[] _emptyArray;
    public static CGRspPlayingInfo[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspPlayingInfo[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGRspPlayingInfo() {
      clear();
    }

    public CGRspPlayingInfo clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Caches the sub-message sizes for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * Unknown fields are skipped and dropped.
     */
    @Override
    public CGRspPlayingInfo mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspPlayingInfo parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspPlayingInfo(), data);
    }

    public static CGRspPlayingInfo parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspPlayingInfo().mergeFrom(input);
    }
  }

  /**
   * Header and result only.
   */
  public static final class CGRspUserToken extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspUserToken[] _emptyArray;
    public static CGRspUserToken[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspUserToken[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGRspUserToken() {
      clear();
    }

    public CGRspUserToken clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Caches the sub-message sizes for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * Sub-messages merge on repeat.
     */
    @Override
    public CGRspUserToken mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspUserToken parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspUserToken(), data);
    }

    public static CGRspUserToken parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspUserToken().mergeFrom(input);
    }
  }

  /**
   * Header, an int32 chargeEvent and an int64 leftDuration.
   */
  public static final class CGNtfGameCharge extends com.google.protobuf.nano.MessageNano {

    private static volatile CGNtfGameCharge[] _emptyArray;
    public static CGNtfGameCharge[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGNtfGameCharge[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // int32 chargeEvent = 2;
    public int chargeEvent;

    // int64 leftDuration = 3;
    public long leftDuration;

    public CGNtfGameCharge() {
      clear();
    }

    public CGNtfGameCharge clear() {
      header = null;
      chargeEvent = 0;
      leftDuration = 0L;
      cachedSize = -1;
      return this;
    }

    /**
     * 0 values are not sent, so a leftDuration of 0 reads the same as a missing one.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.chargeEvent != 0) {
        output.writeInt32(2, this.chargeEvent);
      }
      if (this.leftDuration != 0L) {
        output.writeInt64(3, this.leftDuration);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo; a leftDuration of 3600 adds 1 tag byte and 2 value bytes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.chargeEvent != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(2, this.chargeEvent);
      }
      if (this.leftDuration != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(3, this.leftDuration);
      }
      return size;
    }

    /**
     * The header merges; scalars take the last value.
     */
    @Override
    public CGNtfGameCharge mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 16 is field 2, an int32.
          case 16: {
            this.chargeEvent = input.readInt32();
            break;
          }
          // Tag 24 is field 3, an int64.
          case 24: {
            this.leftDuration = input.readInt64();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGNtfGameCharge parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGNtfGameCharge(), data);
    }

    public static CGNtfGameCharge parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGNtfGameCharge().mergeFrom(input);
    }
  }

  /**
   * Header and result only.
   */
  public static final class CGCfmGameCharge extends com.google.protobuf.nano.MessageNano {

    private static volatile CGCfmGameCharge[] _emptyArray;
    public static CGCfmGameCharge[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGCfmGameCharge[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGCfmGameCharge() {
      clear();
    }

    public CGCfmGameCharge clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Caches the sub-message sizes for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * Sub-messages merge on repeat.
     */
    @Override
    public CGCfmGameCharge mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGCfmGameCharge parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGCfmGameCharge(), data);
    }

    public static CGCfmGameCharge parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGCfmGameCharge().mergeFrom(input);
    }
  }

  /**
   * Header, an int64 gameId and a GameResource in field 3.
   */
  public static final class CGReqRelaunchGame extends com.google.protobuf.nano.MessageNano {

    private static volatile CGReqRelaunchGame[] _emptyArray;
    public static CGReqRelaunchGame[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGReqRelaunchGame[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // int64 gameId = 2;
    public long gameId;

    // GameResource gameResource = 3;
    public com.pb.nano.Zennorio.GameResource gameResource;

    public CGReqRelaunchGame() {
      clear();
    }

    public CGReqRelaunchGame clear() {
      header = null;
      gameId = 0L;
      gameResource = null;
      cachedSize = -1;
      return this;
    }

    /**
     * A null gameResource and a gameId of 0 are left out.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.gameId != 0L) {
        output.writeInt64(2, this.gameId);
      }
      if (this.gameResource != null) {
        output.writeMessage(3, this.gameResource);
      }
      super.writeTo(output);
    }

    /**
     * The GameResource size is cached here for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.gameId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(2, this.gameId);
      }
      if (this.gameResource != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(3, this.gameResource);
      }
      return size;
    }

    /**
     * gameResource merges into an existing instance, so its repeated fields append.
     */
    @Override
    public CGReqRelaunchGame mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 16 is field 2, an int64.
          case 16: {
            this.gameId = input.readInt64();
            break;
          }
          // Tag 26 is field 3, a GameResource.
          case 26: {
            if (this.gameResource == null) {
              this.gameResource = new com.pb.nano.Zennorio.GameResource();
            }
            input.readMessage(this.gameResource);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGReqRelaunchGame parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGReqRelaunchGame(), data);
    }

    public static CGReqRelaunchGame parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGReqRelaunchGame().mergeFrom(input);
    }
  }

  /**
   * Header and result only.
   */
  public static final class CGRspRelaunchGame extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspRelaunchGame[] _emptyArray;
    public static CGRspRelaunchGame[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspRelaunchGame[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGRspRelaunchGame() {
      clear();
    }

    public CGRspRelaunchGame clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Caches the sub-message sizes for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * Sub-messages merge on repeat.
     */
    @Override
    public CGRspRelaunchGame mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspRelaunchGame parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspRelaunchGame(), data);
    }

    public static CGRspRelaunchGame parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspRelaunchGame().mergeFrom(input);
    }
  }

  /**
   * Header, then vpadId, dpadId and vpadCert in fields 2 to 4, one field number above their places
   * in PadInfo, plus an int32 vpadUsage.
   */
  public static final class CGReqAllocVPad extends com.google.protobuf.nano.MessageNano {

    private static volatile CGReqAllocVPad[] _emptyArray;
    public static CGReqAllocVPad[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGReqAllocVPad[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // int64 vpadId = 2;
    public long vpadId;

    // int64 dpadId = 3;
    public long dpadId;

    // string vpadCert = 4;
    public String vpadCert;

    // int32 vpadUsage = 5;
    public int vpadUsage;

    public CGReqAllocVPad() {
      clear();
    }

    /**
     * vpadCert starts as "" so that writeTo can call equals on it.
     */
    public CGReqAllocVPad clear() {
      header = null;
      vpadId = 0L;
      dpadId = 0L;
      vpadCert = "";
      vpadUsage = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * Defaults are skipped; vpadCert must not be null.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.vpadId != 0L) {
        output.writeInt64(2, this.vpadId);
      }
      if (this.dpadId != 0L) {
        output.writeInt64(3, this.dpadId);
      }
      if (!this.vpadCert.equals("")) {
        output.writeString(4, this.vpadCert);
      }
      if (this.vpadUsage != 0) {
        output.writeInt32(5, this.vpadUsage);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.vpadId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(2, this.vpadId);
      }
      if (this.dpadId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(3, this.dpadId);
      }
      if (!this.vpadCert.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(4, this.vpadCert);
      }
      if (this.vpadUsage != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(5, this.vpadUsage);
      }
      return size;
    }

    /**
     * The header merges; the other fields take the last value.
     */
    @Override
    public CGReqAllocVPad mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 16 is field 2, an int64.
          case 16: {
            this.vpadId = input.readInt64();
            break;
          }
          // Tag 24 is field 3, an int64.
          case 24: {
            this.dpadId = input.readInt64();
            break;
          }
          // Tag 34 is field 4, a string.
          case 34: {
            this.vpadCert = input.readString();
            break;
          }
          // Tag 40 is field 5, an int32.
          case 40: {
            this.vpadUsage = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGReqAllocVPad parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGReqAllocVPad(), data);
    }

    public static CGReqAllocVPad parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGReqAllocVPad().mergeFrom(input);
    }
  }

  /**
   * Header, result, a GameResource, then two int64 ids in fields 4 and 5.
   */
  public static final class CGRspAllocVPad extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspAllocVPad[] _emptyArray;
    public static CGRspAllocVPad[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspAllocVPad[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    // GameResource gameResource = 3;
    public com.pb.nano.Zennorio.GameResource gameResource;

    // int64 vpadId = 4;
    public long vpadId;

    // int64 dpadId = 5;
    public long dpadId;

    public CGRspAllocVPad() {
      clear();
    }

    public CGRspAllocVPad clear() {
      header = null;
      result = null;
      gameResource = null;
      vpadId = 0L;
      dpadId = 0L;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages and 0 ids are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      if (this.gameResource != null) {
        output.writeMessage(3, this.gameResource);
      }
      if (this.vpadId != 0L) {
        output.writeInt64(4, this.vpadId);
      }
      if (this.dpadId != 0L) {
        output.writeInt64(5, this.dpadId);
      }
      super.writeTo(output);
    }

    /**
     * The nested sizes are cached here for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      if (this.gameResource != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(3, this.gameResource);
      }
      if (this.vpadId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(4, this.vpadId);
      }
      if (this.dpadId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(5, this.dpadId);
      }
      return size;
    }

    /**
     * Sub-messages merge; ids take the last value.
     */
    @Override
    public CGRspAllocVPad mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
          // Tag 26 is field 3, a GameResource.
          case 26: {
            if (this.gameResource == null) {
              this.gameResource = new com.pb.nano.Zennorio.GameResource();
            }
            input.readMessage(this.gameResource);
            break;
          }
          // Tag 32 is field 4, an int64.
          case 32: {
            this.vpadId = input.readInt64();
            break;
          }
          // Tag 40 is field 5, an int64.
          case 40: {
            this.dpadId = input.readInt64();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspAllocVPad parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspAllocVPad(), data);
    }

    public static CGRspAllocVPad parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspAllocVPad().mergeFrom(input);
    }
  }

  /**
   * Header and two int64 ids in fields 2 and 3.
   */
  public static final class CGReqFreeVPad extends com.google.protobuf.nano.MessageNano {

    private static volatile CGReqFreeVPad[] _emptyArray;
    public static CGReqFreeVPad[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGReqFreeVPad[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // int64 vpadId = 2;
    public long vpadId;

    // int64 dpadId = 3;
    public long dpadId;

    public CGReqFreeVPad() {
      clear();
    }

    public CGReqFreeVPad clear() {
      header = null;
      vpadId = 0L;
      dpadId = 0L;
      cachedSize = -1;
      return this;
    }

    /**
     * 0 ids are not sent.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.vpadId != 0L) {
        output.writeInt64(2, this.vpadId);
      }
      if (this.dpadId != 0L) {
        output.writeInt64(3, this.dpadId);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.vpadId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(2, this.vpadId);
      }
      if (this.dpadId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(3, this.dpadId);
      }
      return size;
    }

    /**
     * The header merges; ids take the last value.
     */
    @Override
    public CGReqFreeVPad mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 16 is field 2.
          case 16: {
            this.vpadId = input.readInt64();
            break;
          }
          // Tag 24 is field 3.
          case 24: {
            this.dpadId = input.readInt64();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGReqFreeVPad parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGReqFreeVPad(), data);
    }

    public static CGReqFreeVPad parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGReqFreeVPad().mergeFrom(input);
    }
  }

  /**
   * Header and result only.
   */
  public static final class CGRspFreeVPad extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspFreeVPad[] _emptyArray;
    public static CGRspFreeVPad[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspFreeVPad[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGRspFreeVPad() {
      clear();
    }

    public CGRspFreeVPad clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Caches the sub-message sizes for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * Sub-messages merge on repeat.
     */
    @Override
    public CGRspFreeVPad mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspFreeVPad parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspFreeVPad(), data);
    }

    public static CGRspFreeVPad parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspFreeVPad().mergeFrom(input);
    }
  }

  /**
   * Header and an int32 status.
   */
  public static final class CGCNtfStreamStatus extends com.google.protobuf.nano.MessageNano {

    private static volatile CGCNtfStreamStatus[] _emptyArray;
    public static CGCNtfStreamStatus[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGCNtfStreamStatus[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // int32 status = 2;
    public int status;

    public CGCNtfStreamStatus() {
      clear();
    }

    public CGCNtfStreamStatus clear() {
      header = null;
      status = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * A status of 0 is not sent and reads back as 0.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.status != 0) {
        output.writeInt32(2, this.status);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.status != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(2, this.status);
      }
      return size;
    }

    /**
     * The header merges; status takes the last value.
     */
    @Override
    public CGCNtfStreamStatus mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 16 is field 2.
          case 16: {
            this.status = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGCNtfStreamStatus parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGCNtfStreamStatus(), data);
    }

    public static CGCNtfStreamStatus parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGCNtfStreamStatus().mergeFrom(input);
    }
  }

  /**
   * Header and result only.
   */
  public static final class CGCCfmStreamStatus extends com.google.protobuf.nano.MessageNano {

    private static volatile CGCCfmStreamStatus[] _emptyArray;
    public static CGCCfmStreamStatus[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGCCfmStreamStatus[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGCCfmStreamStatus() {
      clear();
    }

    public CGCCfmStreamStatus clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Caches the sub-message sizes for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * Sub-messages merge on repeat.
     */
    @Override
    public CGCCfmStreamStatus mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGCCfmStreamStatus parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGCCfmStreamStatus(), data);
    }

    public static CGCCfmStreamStatus parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGCCfmStreamStatus().mergeFrom(input);
    }
  }

  /**
   * Header, event, assistant and a repeated int64 player. player is written unpacked but read in
   * both forms.
   */
  public static final class CGNtfGameEvent extends com.google.protobuf.nano.MessageNano {

    private static volatile CGNtfGameEvent[] _emptyArray;
    public static CGNtfGameEvent[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGNtfGameEvent[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // int32 event = 2;
    public int event;

    // int64 assistant = 3;
    public long assistant;

    // repeated int64 player = 4;
    public long[] player;

    public CGNtfGameEvent() {
      clear();
    }

    /**
     * player starts as the shared EMPTY_LONG_ARRAY.
     */
    public CGNtfGameEvent clear() {
      header = null;
      event = 0;
      assistant = 0L;
      player = com.google.protobuf.nano.WireFormatNano.EMPTY_LONG_ARRAY;
      cachedSize = -1;
      return this;
    }

    /**
     * Each player id is its own field-4 entry.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.event != 0) {
        output.writeInt32(2, this.event);
      }
      if (this.assistant != 0L) {
        output.writeInt64(3, this.assistant);
      }
      if (this.player != null && this.player.length > 0) {
        for (int i = 0; i < this.player.length; i++) {
          output.writeInt64(4, this.player[i]);
        }
      }
      super.writeTo(output);
    }

    /**
     * Every element adds its own tag byte plus its varint.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.event != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(2, this.event);
      }
      if (this.assistant != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(3, this.assistant);
      }
      if (this.player != null && this.player.length > 0) {
        for (int i = 0; i < this.player.length; i++) {
          size += com.google.protobuf.nano.CodedOutputByteBufferNano
              .computeInt64Size(4, this.player[i]);
        }
      }
      return size;
    }

    /**
     * Player ids are appended to the existing array; the other fields take the last value.
     */
    @Override
    public CGNtfGameEvent mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 16 is field 2.
          case 16: {
            this.event = input.readInt32();
            break;
          }
          // Tag 24 is field 3, an int64.
          case 24: {
            this.assistant = input.readInt64();
            break;
          }
          // Tag 32 is field 4 unpacked. A run of entries in a row is counted and read together.
          case 32: {
            int arrayLength = com.google.protobuf.nano.WireFormatNano
                .getRepeatedFieldArrayLength(input, 32);
            int i = this.player == null ? 0 : this.player.length;
            long[] newArray = new long[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.player, 0, newArray, 0, i);
            }
            // Each element's following tag 32 is consumed here, except after the last one.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readInt64();
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = input.readInt64();
            this.player = newArray;
            break;
          }
          // Tag 34 is field 4 packed: 4 << 3 | 2, with one length covering all the varints.
          case 34: {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            // First pass to compute array length.
            int arrayLength = 0;
            // The first pass counts the values inside the limit; the second pass stores them.
            int startPos = input.getPosition();
            while (input.getBytesUntilLimit() > 0) {
              input.readInt64();
              arrayLength++;
            }
            input.rewindToPosition(startPos);
            int i = this.player == null ? 0 : this.player.length;
            long[] newArray = new long[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.player, 0, newArray, 0, i);
            }
            for (; i < newArray.length; i++) {
              newArray[i] = input.readInt64();
            }
            this.player = newArray;
            // Restores the outer limit once the block has been read.
            input.popLimit(limit);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGNtfGameEvent parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGNtfGameEvent(), data);
    }

    public static CGNtfGameEvent parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGNtfGameEvent().mergeFrom(input);
    }
  }

  /**
   * Header, an int32 event and two int64 ids.
   */
  public static final class CGNtfPadEvent extends com.google.protobuf.nano.MessageNano {

    private static volatile CGNtfPadEvent[] _emptyArray;
    public static CGNtfPadEvent[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGNtfPadEvent[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // int32 event = 2;
    public int event;

    // int64 player = 3;
    public long player;

    // int64 vpadId = 4;
    public long vpadId;

    public CGNtfPadEvent() {
      clear();
    }

    public CGNtfPadEvent clear() {
      header = null;
      event = 0;
      player = 0L;
      vpadId = 0L;
      cachedSize = -1;
      return this;
    }

    /**
     * Values of 0 are not sent.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.event != 0) {
        output.writeInt32(2, this.event);
      }
      if (this.player != 0L) {
        output.writeInt64(3, this.player);
      }
      if (this.vpadId != 0L) {
        output.writeInt64(4, this.vpadId);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.event != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(2, this.event);
      }
      if (this.player != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(3, this.player);
      }
      if (this.vpadId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(4, this.vpadId);
      }
      return size;
    }

    /**
     * The header merges; the other fields take the last value.
     */
    @Override
    public CGNtfPadEvent mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 16 is field 2.
          case 16: {
            this.event = input.readInt32();
            break;
          }
          // Tag 24 is field 3, an int64.
          case 24: {
            this.player = input.readInt64();
            break;
          }
          // Tag 32 is field 4, an int64.
          case 32: {
            this.vpadId = input.readInt64();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGNtfPadEvent parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGNtfPadEvent(), data);
    }

    public static CGNtfPadEvent parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGNtfPadEvent().mergeFrom(input);
    }
  }

  /**
   * Header, then vpadId and player as int64 in fields 2 and 3.
   */
  public static final class CGReqRecycleVPad extends com.google.protobuf.nano.MessageNano {

    private static volatile CGReqRecycleVPad[] _emptyArray;
    public static CGReqRecycleVPad[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGReqRecycleVPad[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // int64 vpadId = 2;
    public long vpadId;

    // int64 player = 3;
    public long player;

    public CGReqRecycleVPad() {
      clear();
    }

    public CGReqRecycleVPad clear() {
      header = null;
      vpadId = 0L;
      player = 0L;
      cachedSize = -1;
      return this;
    }

    /**
     * 0 ids are not sent.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.vpadId != 0L) {
        output.writeInt64(2, this.vpadId);
      }
      if (this.player != 0L) {
        output.writeInt64(3, this.player);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.vpadId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(2, this.vpadId);
      }
      if (this.player != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt64Size(3, this.player);
      }
      return size;
    }

    /**
     * The header merges; ids take the last value.
     */
    @Override
    public CGReqRecycleVPad mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 16 is field 2.
          case 16: {
            this.vpadId = input.readInt64();
            break;
          }
          // Tag 24 is field 3.
          case 24: {
            this.player = input.readInt64();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGReqRecycleVPad parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGReqRecycleVPad(), data);
    }

    public static CGReqRecycleVPad parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGReqRecycleVPad().mergeFrom(input);
    }
  }

  /**
   * Header and result only.
   */
  public static final class CGRspRecycleVPad extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspRecycleVPad[] _emptyArray;
    public static CGRspRecycleVPad[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspRecycleVPad[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGRspRecycleVPad() {
      clear();
    }

    public CGRspRecycleVPad clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Caches the sub-message sizes for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * Sub-messages merge on repeat.
     */
    @Override
    public CGRspRecycleVPad mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspRecycleVPad parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspRecycleVPad(), data);
    }

    public static CGRspRecycleVPad parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspRecycleVPad().mergeFrom(input);
    }
  }

  /**
   * Header only. With a null header the body encodes to zero bytes.
   */
  public static final class CGReqIDevSummary extends com.google.protobuf.nano.MessageNano {

    private static volatile CGReqIDevSummary[] _emptyArray;
    public static CGReqIDevSummary[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGReqIDevSummary[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    public CGReqIDevSummary() {
      clear();
    }

    public CGReqIDevSummary clear() {
      header = null;
      cachedSize = -1;
      return this;
    }

    /**
     * Writes the header when it is set.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      super.writeTo(output);
    }

    /**
     * Either 0, or the tag and length plus the header's size.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      return size;
    }

    @Override
    public CGReqIDevSummary mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGReqIDevSummary parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGReqIDevSummary(), data);
    }

    public static CGReqIDevSummary parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGReqIDevSummary().mergeFrom(input);
    }
  }

  /**
   * Header, result and a repeated UserInputDevInfo in field 3.
   */
  public static final class CGRspIDevSummary extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspIDevSummary[] _emptyArray;
    public static CGRspIDevSummary[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspIDevSummary[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    // repeated UserInputDevInfo userIdevInfo = 3;
    public com.pb.nano.Zennorio.UserInputDevInfo[] userIdevInfo;

    public CGRspIDevSummary() {
      clear();
    }

    /**
     * userIdevInfo starts as the shared empty array.
     */
    public CGRspIDevSummary clear() {
      header = null;
      result = null;
      userIdevInfo = com.pb.nano.Zennorio.UserInputDevInfo.emptyArray();
      cachedSize = -1;
      return this;
    }

    /**
     * Each UserInputDevInfo is its own field-3 entry; null entries are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      if (this.userIdevInfo != null && this.userIdevInfo.length > 0) {
        for (int i = 0; i < this.userIdevInfo.length; i++) {
          com.pb.nano.Zennorio.UserInputDevInfo element = this.userIdevInfo[i];
          if (element != null) {
            output.writeMessage(3, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Element sizes are cached here and used as prefixes by writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      if (this.userIdevInfo != null && this.userIdevInfo.length > 0) {
        for (int i = 0; i < this.userIdevInfo.length; i++) {
          com.pb.nano.Zennorio.UserInputDevInfo element = this.userIdevInfo[i];
          if (element != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(3, element);
          }
        }
      }
      return size;
    }

    /**
     * New entries are appended after existing ones.
     */
    @Override
    public CGRspIDevSummary mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
          // Tag 26 is field 3, an embedded message. A run of entries in a row is read together.
          case 26: {
            int arrayLength = com.google.protobuf.nano.WireFormatNano
                .getRepeatedFieldArrayLength(input, 26);
            int i = this.userIdevInfo == null ? 0 : this.userIdevInfo.length;
            com.pb.nano.Zennorio.UserInputDevInfo[] newArray =
                new com.pb.nano.Zennorio.UserInputDevInfo[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.userIdevInfo, 0, newArray, 0, i);
            }
            // Each message is read, then the following tag 26, except after the last one.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new com.pb.nano.Zennorio.UserInputDevInfo();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new com.pb.nano.Zennorio.UserInputDevInfo();
            input.readMessage(newArray[i]);
            this.userIdevInfo = newArray;
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspIDevSummary parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspIDevSummary(), data);
    }

    public static CGRspIDevSummary parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspIDevSummary().mergeFrom(input);
    }
  }

  /**
   * Header and result only.
   */
  public static final class CGRspChargeInfo extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspChargeInfo[] _emptyArray;
    public static CGRspChargeInfo[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspChargeInfo[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGRspChargeInfo() {
      clear();
    }

    public CGRspChargeInfo clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Caches the sub-message sizes for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * Sub-messages merge on repeat.
     */
    @Override
    public CGRspChargeInfo mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspChargeInfo parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspChargeInfo(), data);
    }

    public static CGRspChargeInfo parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspChargeInfo().mergeFrom(input);
    }
  }

  /**
   * Header and a flowId string in field 2.
   */
  public static final class CGReqSessionOption extends com.google.protobuf.nano.MessageNano {

    private static volatile CGReqSessionOption[] _emptyArray;
    public static CGReqSessionOption[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGReqSessionOption[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // string flowId = 2;
    public String flowId;

    public CGReqSessionOption() {
      clear();
    }

    /**
     * flowId starts as "" so that writeTo can call equals on it.
     */
    public CGReqSessionOption clear() {
      header = null;
      flowId = "";
      cachedSize = -1;
      return this;
    }

    /**
     * An empty flowId is not sent; flowId must not be null.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (!this.flowId.equals("")) {
        output.writeString(2, this.flowId);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (!this.flowId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(2, this.flowId);
      }
      return size;
    }

    /**
     * The header merges; flowId takes the last value.
     */
    @Override
    public CGReqSessionOption mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2, a string.
          case 18: {
            this.flowId = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGReqSessionOption parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGReqSessionOption(), data);
    }

    public static CGReqSessionOption parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGReqSessionOption().mergeFrom(input);
    }
  }

  /**
   * Header, result and a SessionOption in field 3.
   */
  public static final class CGRspSessionOption extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspSessionOption[] _emptyArray;
    public static CGRspSessionOption[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspSessionOption[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    // SessionOption sessionOption = 3;
    public com.pb.nano.Zennorio.SessionOption sessionOption;

    public CGRspSessionOption() {
      clear();
    }

    public CGRspSessionOption clear() {
      header = null;
      result = null;
      sessionOption = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped. A non-null SessionOption with all values 0 is still sent,
     * with length 0.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      if (this.sessionOption != null) {
        output.writeMessage(3, this.sessionOption);
      }
      super.writeTo(output);
    }

    /**
     * Nested sizes are cached here for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      if (this.sessionOption != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(3, this.sessionOption);
      }
      return size;
    }

    /**
     * Sub-messages merge into existing instances.
     */
    @Override
    public CGRspSessionOption mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
          // Tag 26 is field 3, a SessionOption.
          case 26: {
            if (this.sessionOption == null) {
              this.sessionOption = new com.pb.nano.Zennorio.SessionOption();
            }
            input.readMessage(this.sessionOption);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspSessionOption parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspSessionOption(), data);
    }

    public static CGRspSessionOption parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspSessionOption().mergeFrom(input);
    }
  }

  /**
   * Header and a SessionOption in field 2, where CGRspSessionOption uses field 3.
   */
  public static final class CGReqSetSessionOption extends com.google.protobuf.nano.MessageNano {

    private static volatile CGReqSetSessionOption[] _emptyArray;
    public static CGReqSetSessionOption[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGReqSetSessionOption[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // SessionOption sessionOption = 2;
    public com.pb.nano.Zennorio.SessionOption sessionOption;

    public CGReqSetSessionOption() {
      clear();
    }

    public CGReqSetSessionOption clear() {
      header = null;
      sessionOption = null;
      cachedSize = -1;
      return this;
    }

    /**
     * A null sessionOption is left out.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.sessionOption != null) {
        output.writeMessage(2, this.sessionOption);
      }
      super.writeTo(output);
    }

    /**
     * Nested sizes are cached here for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.sessionOption != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.sessionOption);
      }
      return size;
    }

    /**
     * sessionOption merges, so a later entry overrides only the values it carries.
     */
    @Override
    public CGReqSetSessionOption mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2, a SessionOption.
          case 18: {
            if (this.sessionOption == null) {
              this.sessionOption = new com.pb.nano.Zennorio.SessionOption();
            }
            input.readMessage(this.sessionOption);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGReqSetSessionOption parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGReqSetSessionOption(), data);
    }

    public static CGReqSetSessionOption parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGReqSetSessionOption().mergeFrom(input);
    }
  }

  /**
   * Header and result only.
   */
  public static final class CGRspSetSessionOption extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspSetSessionOption[] _emptyArray;
    public static CGRspSetSessionOption[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspSetSessionOption[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    public CGRspSetSessionOption() {
      clear();
    }

    public CGRspSetSessionOption clear() {
      header = null;
      result = null;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      super.writeTo(output);
    }

    /**
     * Caches the sub-message sizes for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      return size;
    }

    /**
     * Sub-messages merge on repeat.
     */
    @Override
    public CGRspSetSessionOption mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspSetSessionOption parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspSetSessionOption(), data);
    }

    public static CGRspSetSessionOption parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspSetSessionOption().mergeFrom(input);
    }
  }

  /**
   * Header and an int32 hostMethod.
   */
  public static final class CGReqSetHostMethod extends com.google.protobuf.nano.MessageNano {

    private static volatile CGReqSetHostMethod[] _emptyArray;
    public static CGReqSetHostMethod[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGReqSetHostMethod[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // int32 hostMethod = 2;
    public int hostMethod;

    public CGReqSetHostMethod() {
      clear();
    }

    public CGReqSetHostMethod clear() {
      header = null;
      hostMethod = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * A hostMethod of 0 is not sent and reads back as 0.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.hostMethod != 0) {
        output.writeInt32(2, this.hostMethod);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.hostMethod != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(2, this.hostMethod);
      }
      return size;
    }

    /**
     * The header merges; hostMethod takes the last value.
     */
    @Override
    public CGReqSetHostMethod mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 16 is field 2.
          case 16: {
            this.hostMethod = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGReqSetHostMethod parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGReqSetHostMethod(), data);
    }

    public static CGReqSetHostMethod parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGReqSetHostMethod().mergeFrom(input);
    }
  }

  /**
   * Header, result, a DecodeInfo and an int32 decodeExchange; the same layout as
   * CGRspUpdateDecodeInfo.
   */
  public static final class CGRspSetHostMethod extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspSetHostMethod[] _emptyArray;
    public static CGRspSetHostMethod[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspSetHostMethod[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    // DecodeInfo decodeInfo = 3;
    public com.pb.nano.Zennorio.DecodeInfo decodeInfo;

    // int32 decodeExchange = 4;
    public int decodeExchange;

    public CGRspSetHostMethod() {
      clear();
    }

    public CGRspSetHostMethod clear() {
      header = null;
      result = null;
      decodeInfo = null;
      decodeExchange = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages and a decodeExchange of 0 are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      if (this.decodeInfo != null) {
        output.writeMessage(3, this.decodeInfo);
      }
      if (this.decodeExchange != 0) {
        output.writeInt32(4, this.decodeExchange);
      }
      super.writeTo(output);
    }

    /**
     * Nested sizes are cached here for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      if (this.decodeInfo != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(3, this.decodeInfo);
      }
      if (this.decodeExchange != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(4, this.decodeExchange);
      }
      return size;
    }

    /**
     * Sub-messages merge; decodeExchange takes the last value.
     */
    @Override
    public CGRspSetHostMethod mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
          // Tag 26 is field 3, a DecodeInfo.
          case 26: {
            if (this.decodeInfo == null) {
              this.decodeInfo = new com.pb.nano.Zennorio.DecodeInfo();
            }
            input.readMessage(this.decodeInfo);
            break;
          }
          // Tag 32 is field 4, an int32.
          case 32: {
            this.decodeExchange = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspSetHostMethod parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspSetHostMethod(), data);
    }

    public static CGRspSetHostMethod parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspSetHostMethod().mergeFrom(input);
    }
  }

  /**
   * Header, an int32 event and a DecodeInfo in field 3.
   */
  public static final class CGNtfCodecEvent extends com.google.protobuf.nano.MessageNano {

    private static volatile CGNtfCodecEvent[] _emptyArray;
    public static CGNtfCodecEvent[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGNtfCodecEvent[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // int32 event = 2;
    public int event;

    // DecodeInfo decodeInfo = 3;
    public com.pb.nano.Zennorio.DecodeInfo decodeInfo;

    public CGNtfCodecEvent() {
      clear();
    }

    public CGNtfCodecEvent clear() {
      header = null;
      event = 0;
      decodeInfo = null;
      cachedSize = -1;
      return this;
    }

    /**
     * A null decodeInfo and an event of 0 are left out.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.event != 0) {
        output.writeInt32(2, this.event);
      }
      if (this.decodeInfo != null) {
        output.writeMessage(3, this.decodeInfo);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.event != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(2, this.event);
      }
      if (this.decodeInfo != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(3, this.decodeInfo);
      }
      return size;
    }

    /**
     * decodeInfo merges; event takes the last value.
     */
    @Override
    public CGNtfCodecEvent mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 16 is field 2.
          case 16: {
            this.event = input.readInt32();
            break;
          }
          // Tag 26 is field 3, a DecodeInfo.
          case 26: {
            if (this.decodeInfo == null) {
              this.decodeInfo = new com.pb.nano.Zennorio.DecodeInfo();
            }
            input.readMessage(this.decodeInfo);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGNtfCodecEvent parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGNtfCodecEvent(), data);
    }

    public static CGNtfCodecEvent parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGNtfCodecEvent().mergeFrom(input);
    }
  }

  /**
   * Header and two strings, which take fields 2 and 3 here but 7 and 8 in CGReqLaunchGame.
   */
  public static final class CGReqUpdateDecodeInfo extends com.google.protobuf.nano.MessageNano {

    private static volatile CGReqUpdateDecodeInfo[] _emptyArray;
    public static CGReqUpdateDecodeInfo[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGReqUpdateDecodeInfo[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // string streamInfo = 2;
    public String streamInfo;

    // string deviceInfo = 3;
    public String deviceInfo;

    public CGReqUpdateDecodeInfo() {
      clear();
    }

    /**
     * Strings start as "" so that writeTo can call equals on them.
     */
    public CGReqUpdateDecodeInfo clear() {
      header = null;
      streamInfo = "";
      deviceInfo = "";
      cachedSize = -1;
      return this;
    }

    /**
     * Empty strings are not sent; neither string may be null.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (!this.streamInfo.equals("")) {
        output.writeString(2, this.streamInfo);
      }
      if (!this.deviceInfo.equals("")) {
        output.writeString(3, this.deviceInfo);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (!this.streamInfo.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(2, this.streamInfo);
      }
      if (!this.deviceInfo.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(3, this.deviceInfo);
      }
      return size;
    }

    /**
     * The header merges; strings take the last value.
     */
    @Override
    public CGReqUpdateDecodeInfo mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2, a string.
          case 18: {
            this.streamInfo = input.readString();
            break;
          }
          // Tag 26 is field 3, a string.
          case 26: {
            this.deviceInfo = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGReqUpdateDecodeInfo parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGReqUpdateDecodeInfo(), data);
    }

    public static CGReqUpdateDecodeInfo parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGReqUpdateDecodeInfo().mergeFrom(input);
    }
  }

  /**
   * Same fields as CGRspSetHostMethod: header, result, DecodeInfo and decodeExchange.
   */
  public static final class CGRspUpdateDecodeInfo extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspUpdateDecodeInfo[] _emptyArray;
    public static CGRspUpdateDecodeInfo[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspUpdateDecodeInfo[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    // DecodeInfo decodeInfo = 3;
    public com.pb.nano.Zennorio.DecodeInfo decodeInfo;

    // int32 decodeExchange = 4;
    public int decodeExchange;

    public CGRspUpdateDecodeInfo() {
      clear();
    }

    public CGRspUpdateDecodeInfo clear() {
      header = null;
      result = null;
      decodeInfo = null;
      decodeExchange = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * null sub-messages and a decodeExchange of 0 are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      if (this.decodeInfo != null) {
        output.writeMessage(3, this.decodeInfo);
      }
      if (this.decodeExchange != 0) {
        output.writeInt32(4, this.decodeExchange);
      }
      super.writeTo(output);
    }

    /**
     * Nested sizes are cached here for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      if (this.decodeInfo != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(3, this.decodeInfo);
      }
      if (this.decodeExchange != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(4, this.decodeExchange);
      }
      return size;
    }

    /**
     * Sub-messages merge; decodeExchange takes the last value.
     */
    @Override
    public CGRspUpdateDecodeInfo mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
          // Tag 26 is field 3.
          case 26: {
            if (this.decodeInfo == null) {
              this.decodeInfo = new com.pb.nano.Zennorio.DecodeInfo();
            }
            input.readMessage(this.decodeInfo);
            break;
          }
          // Tag 32 is field 4.
          case 32: {
            this.decodeExchange = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspUpdateDecodeInfo parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspUpdateDecodeInfo(), data);
    }

    public static CGRspUpdateDecodeInfo parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspUpdateDecodeInfo().mergeFrom(input);
    }
  }

  /**
   * Header and an int32 addressType.
   */
  public static final class CGReqAllocSpareAddress extends com.google.protobuf.nano.MessageNano {

    private static volatile CGReqAllocSpareAddress[] _emptyArray;
    public static CGReqAllocSpareAddress[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGReqAllocSpareAddress[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // int32 addressType = 2;
    public int addressType;

    public CGReqAllocSpareAddress() {
      clear();
    }

    public CGReqAllocSpareAddress clear() {
      header = null;
      addressType = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * An addressType of 0 is not sent.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.addressType != 0) {
        output.writeInt32(2, this.addressType);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.addressType != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeInt32Size(2, this.addressType);
      }
      return size;
    }

    /**
     * The header merges; addressType takes the last value.
     */
    @Override
    public CGReqAllocSpareAddress mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 16 is field 2.
          case 16: {
            this.addressType = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGReqAllocSpareAddress parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGReqAllocSpareAddress(), data);
    }

    public static CGReqAllocSpareAddress parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGReqAllocSpareAddress().mergeFrom(input);
    }
  }

  /**
   * Header, result and a repeated ResourceAddress in field 3.
   */
  public static final class CGRspAllocSpareAddress extends com.google.protobuf.nano.MessageNano {

    private static volatile CGRspAllocSpareAddress[] _emptyArray;
    public static CGRspAllocSpareAddress[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CGRspAllocSpareAddress[0];
          }
        }
      }
      return _emptyArray;
    }

    // CommonHeader header = 1;
    public com.pb.nano.Zennorio.CommonHeader header;

    // CommonResult result = 2;
    public com.pb.nano.Zennorio.CommonResult result;

    // repeated ResourceAddress resourceAddresses = 3;
    public com.pb.nano.Zennorio.ResourceAddress[] resourceAddresses;

    public CGRspAllocSpareAddress() {
      clear();
    }

    /**
     * resourceAddresses starts as the shared empty array.
     */
    public CGRspAllocSpareAddress clear() {
      header = null;
      result = null;
      resourceAddresses = com.pb.nano.Zennorio.ResourceAddress.emptyArray();
      cachedSize = -1;
      return this;
    }

    /**
     * Each address is its own field-3 entry; null entries are skipped.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.header != null) {
        output.writeMessage(1, this.header);
      }
      if (this.result != null) {
        output.writeMessage(2, this.result);
      }
      if (this.resourceAddresses != null && this.resourceAddresses.length > 0) {
        for (int i = 0; i < this.resourceAddresses.length; i++) {
          com.pb.nano.Zennorio.ResourceAddress element = this.resourceAddresses[i];
          if (element != null) {
            output.writeMessage(3, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Element sizes are cached here for writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, this.header);
      }
      if (this.result != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, this.result);
      }
      if (this.resourceAddresses != null && this.resourceAddresses.length > 0) {
        for (int i = 0; i < this.resourceAddresses.length; i++) {
          com.pb.nano.Zennorio.ResourceAddress element = this.resourceAddresses[i];
          if (element != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(3, element);
          }
        }
      }
      return size;
    }

    /**
     * Addresses read are appended after existing ones.
     */
    @Override
    public CGRspAllocSpareAddress mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1.
          case 10: {
            if (this.header == null) {
              this.header = new com.pb.nano.Zennorio.CommonHeader();
            }
            input.readMessage(this.header);
            break;
          }
          // Tag 18 is field 2.
          case 18: {
            if (this.result == null) {
              this.result = new com.pb.nano.Zennorio.CommonResult();
            }
            input.readMessage(this.result);
            break;
          }
          // Tag 26 is field 3. A run of entries in a row is read together.
          case 26: {
            int arrayLength = com.google.protobuf.nano.WireFormatNano
                .getRepeatedFieldArrayLength(input, 26);
            int i = this.resourceAddresses == null ? 0 : this.resourceAddresses.length;
            com.pb.nano.Zennorio.ResourceAddress[] newArray =
                new com.pb.nano.Zennorio.ResourceAddress[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.resourceAddresses, 0, newArray, 0, i);
            }
            // Each address is read, then the following tag 26, except after the last one.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new com.pb.nano.Zennorio.ResourceAddress();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new com.pb.nano.Zennorio.ResourceAddress();
            input.readMessage(newArray[i]);
            this.resourceAddresses = newArray;
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data.
     */
    public static CGRspAllocSpareAddress parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CGRspAllocSpareAddress(), data);
    }

    public static CGRspAllocSpareAddress parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new CGRspAllocSpareAddress().mergeFrom(input);
    }
  }
}
