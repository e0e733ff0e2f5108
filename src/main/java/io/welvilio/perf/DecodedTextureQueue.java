package io.welvilio.perf;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Metadata of decoded frames waiting for their texture, oldest first.
 */
public class DecodedTextureQueue extends ConcurrentLinkedQueue<Object> {
}
