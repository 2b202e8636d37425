// Stand-in for the AMap SDK (search): the error the search constructors declare (never thrown
// here), and the result code of a successful search.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
