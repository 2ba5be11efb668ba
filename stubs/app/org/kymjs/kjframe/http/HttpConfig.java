/*
 * A small replacement of the KJFrame library class HttpConfig (not served by any registry),
 * written from its callers.
 */
package org.kymjs.kjframe.http;

/**
 * Settings of a KJHttp. The code sets cacheTime to 0 (no caching: KJHttp caches nothing) and
 * allowAllHostNameVerifier to false (the normal host name check of HttpURLConnection, which KJHttp
 * keeps).
 */
public class HttpConfig {

    public int cacheTime;

    public boolean allowAllHostNameVerifier;
}
