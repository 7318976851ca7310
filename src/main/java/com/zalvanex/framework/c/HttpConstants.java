/*
 * Holds one shared int constant, HTTP_ACTION, equal to 1. Because the class is abstract, it cannot
 * be instantiated.
 */
package com.zalvanex.framework.c;

public abstract class HttpConstants {

    public static final int HTTP_ACTION = 1;

}
