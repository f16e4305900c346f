// Stand-in for the Crashlytics kit (com.a.a.a_2) handed to Fabric: an empty class.
package com.a.a;

public class a_2 {
}
