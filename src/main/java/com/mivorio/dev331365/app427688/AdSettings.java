package com.mivorio.dev331365.app427688;

/**
 * Settings handed to a provider when it adds its ad view. None are set yet.
 */
public final class AdSettings {
}
