/*
 * Holds the session token returned by the server.
 */
package com.gardelin.model;

public class Token {

    /**
     * Public field read directly; it has no getter.
     */
    public String token;

}
