package com.gardelin.testing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Robolectric's own shadow of libcore's InetAddressUtils parses a "numeric" address with InetAddress.getByName, so
 * every host name that resolves counts as an IP address (and the OSS SDK then builds IP-style requests for
 * http://cdn.example). As on a device, only address literals are numeric here. Set in robolectric.properties.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
public class ShadowInetAddressUtils {

    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        // Digits and dots (IPv4 form), or any colon (IPv6 form), count as literals. A host name or
        // null returns null without a lookup.
        if (address == null || !(address.matches("[0-9.]+") || address.contains(":"))) {
            return null;
        }
        try {
            // A literal that cannot be parsed gives null instead of throwing.
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
