/*
 * Has a single constant, so every banner click reports the same slot.
 */
package com.valvato.app.rosegal.callback;

/**
 * Which banner slot a click came from.
 */
public enum BannerCallback {
    HomeBanner_BIG_BANNER
}
