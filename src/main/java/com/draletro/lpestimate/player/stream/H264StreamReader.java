/*
 * Labels each H.264 frame by the NAL type in the low five bits of the byte after the start code:
 * SPS (7) becomes type 1, PPS (8) becomes type 2, and anything else becomes type 0 and advances
 * frameIndex, so parameter sets share the index of the frame after them.
 */
package com.draletro.lpestimate.player.stream;

import com.draletro.lpestimate.player.Player.PlayerConfig;

public class H264StreamReader extends AbstractStreamReader {

  public H264StreamReader(String path, PlayerConfig config) {
    super(path, config);
  }

  private int frameIndex = 1;


  @Override
  protected FrameData parseFrame(byte[] bytes) {
    FrameData data = new FrameData();
    data.data = bytes;
    data.index = frameIndex;
    data.size = bytes.length;
    int nt = bytes[4] & 0x1F;
    if (nt == 7) {
      // sps
      data.type = 1;
    } else if (nt == 8) {
      data.type = 2;
    } else {
      data.type = 0;
      frameIndex++;
    }
    return data;
  }

}
