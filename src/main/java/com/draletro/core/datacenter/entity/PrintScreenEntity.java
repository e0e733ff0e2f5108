package com.draletro.core.datacenter.entity;

/**
 * The last screenshot of the session.
 */
public class PrintScreenEntity {
}
