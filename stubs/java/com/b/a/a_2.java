// Stand-in for a database library's handle: HomeWorkerActivity only declares a field of this type.
package com.b.a;

public class a_2 {
}
