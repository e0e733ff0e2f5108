/*
 * Three connection kinds: Local, Auth and Remote. No behaviour is attached to them.
 */
package com.draletro.play.api;

public enum ConnectionType {
    Local,
    Auth,
    Remote,
}
