package com.draletro.adapter.xrtc.lite;

import com.draletro.adapter.xrtc.full.FullXrtcAdapter;

/**
 * Connection for the VRTC lite protocol (4). The SDK carries no separate lite engine, so the lite
 * protocol runs on the same presenter and player as VRTC full; only the protocol label differs.
 */
public class LiteXrtcAdapter extends FullXrtcAdapter {
}
