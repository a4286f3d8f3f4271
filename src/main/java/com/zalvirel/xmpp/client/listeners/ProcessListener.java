/*
 * Single-method callback for the logout step, given the exception involved.
 */
package com.zalvirel.xmpp.client.listeners;

public  interface ProcessListener {
    void onLogoutProcess(Exception ex);
}
