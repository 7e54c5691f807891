/*
 * Result holder filled by Utils.getNetworkResponse; fields left unset keep their defaults of 0 or
 * null.
 */
package com.velredor.utils.plugin;

import java.util.Map;

@SuppressWarnings("unused")
class NetworkResponse {
    public int statusCode;

    public byte[] data;

    public Map<String, String> headers;

    public long networkTimeMs;
}
