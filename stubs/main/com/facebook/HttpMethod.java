/* Stand-in for the Facebook Android SDK 4.x (not served). */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
