/*
 * Interface with no methods; Logger implements it, and tag returns the logger as this type.
 */
package com.draletro.core.common.log.logger;

public interface TaggedLogger {
}
