package com.jh.config;

/**
 * A native zone.
 */
public class NativeConfig extends AdzConfig2 {
}
