/*
 * Declares a package-private class that has no fields, constructors of its own or methods.
 */
package com.zalvanex.framework.a.a;

class AdapterHelper {
}
