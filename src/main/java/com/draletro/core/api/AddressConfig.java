package com.draletro.core.api;

/**
 * Address settings an app may hand in through ILightPlay.setAddressConfig.
 */
public class AddressConfig {
}
