/*
 * Stand-in for AppsFlyer's AFInAppEventParameterName: in-app event value names.
 */
package com.appsflyer;

public class AFInAppEventParameterName {
    /**
     * AppsFlyer's own names carry an af_ prefix, such as af_revenue; these don't.
     */
    public static final String REVENUE = "revenue";
    public static final String CONTENT_TYPE = "content_type";
    public static final String CONTENT_ID = "content_id";
    public static final String CURRENCY = "currency";
}
