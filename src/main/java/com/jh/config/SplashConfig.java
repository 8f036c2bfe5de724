package com.jh.config;

/**
 * A splash zone.
 */
public class SplashConfig extends AdPlatConfig2 {
}
