/*
 * Stand-in for the ad SDK's AdError, the failure codes the vendored Dravibex reports. Ads are not
 * rebuilt.
 */
package com.rentanix.adlib;

public enum AdError {
    INTERNAL_ERROR,
    DRAVIBEX_NO_ENGINE,
    DRAVIBEX_UNSUPPORTED_3D,
    GPPING_ERROR_ENGINE_LOAD_1,
    GPPING_ERROR_ENGINE_LOAD_2,
    GPPING_ERROR_ENGINE_LOAD_3,
    GPPING_ERROR_ENGINE_LOAD_4,
    GPPING_ERROR_ENGINE_LOAD_9
}
