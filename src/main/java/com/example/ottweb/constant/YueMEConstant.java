/*
 * String constants used as keys: user token, client id, area, account, result and product list.
 */
package com.example.ottweb.constant;

public class YueMEConstant {
    public static final String USER_TOKEN = "usertoken";
    public static final String CLIENT_ID  = "clientid";
    public static final String AREA       = "area";
    public static final String ACCOUNT    = "account";
    public static final String RESULT     = "result";
    public static final String PRODUCT_LIST = "productlist";
}
