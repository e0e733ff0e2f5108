/*
 * Reads the H.265 NAL type from bits 1 to 6 of the byte after the start code: VPS (32) becomes
 * type 3, SPS (33) type 1 and PPS (34) type 2. Any other unit keeps FrameData's default type and
 * advances frameIndex, so parameter sets share the next frame's index.
 */
package com.draletro.lpestimate.player.stream;

import com.draletro.lpestimate.player.Player.PlayerConfig;

public class H265StreamReader extends AbstractStreamReader {

  public H265StreamReader(String path, PlayerConfig config) {
    super(path, config);
  }

  private int frameIndex = 1;


  @Override
  protected FrameData parseFrame(byte[] bytes) {
    FrameData data = new FrameData();
    data.data = bytes;
    data.index = frameIndex;
    data.size = bytes.length;
    int nt = (bytes[4] & 0x7E) >> 1;
    if (nt == 32) {
      data.type = 3;
    } else if (nt == 33) {
      data.type = 1;
    } else if (nt == 34) {
      data.type = 2;
    } else {
      frameIndex++;
    }
    return data;
  }

}
