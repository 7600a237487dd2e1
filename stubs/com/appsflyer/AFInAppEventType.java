/*
 * Stand-in for AppsFlyer's AFInAppEventType: in-app event names.
 */
package com.appsflyer;

public class AFInAppEventType {
    /**
     * AppsFlyer's own value is af_purchase; this one lacks the af_ prefix.
     */
    public static final String PURCHASE = "purchase";
}
