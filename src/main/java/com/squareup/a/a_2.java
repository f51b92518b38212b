/*
 * One shared instance in a; the private constructor blocks outside instantiation.
 */
package com.squareup.a;

import androidx.annotation.NonNull;

public final class a_2 {

    @NonNull
    public static final a_2 a = new a_2();

    private a_2() {
    }
}
