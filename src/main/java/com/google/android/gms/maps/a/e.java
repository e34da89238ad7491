/*
 * Interface that adds nothing to b.e.a.a.b.c_2.
 */
package com.google.android.gms.maps.a;

public interface e extends b.e.a.a.b.c_2 {
}
