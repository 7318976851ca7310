/*
 * Declares a package-private class that has no fields or methods.
 */
package com.zalvanex.framework.b;

class ActivityHelper {
}
