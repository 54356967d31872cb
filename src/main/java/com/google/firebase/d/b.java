/*
 * Builds a string from a set of e entries, writing each as its a() and b() values joined by '/',
 * with single spaces between entries. The string for the set given at construction is computed
 * once, while the set from d is read again on every a() call and appended after a space when it is
 * not empty.
 */
package com.google.firebase.d;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

public class b implements g {
    private final String a;
    private final d b_3;

    b(Set<e> set, d b_3) {
        a = a(set);
        this.b_3 = b_3;
    }

    @Override
    public String a() {
        if (b_3.a().isEmpty()) {
            return a;
        }
        return a + " " + a(b_3.a());
    }

    // Joins the entries as "name/version" pairs separated by spaces.
    private static String a(Set<e> set) {
        StringBuilder builder = new StringBuilder();
        Iterator<e> iterator = set.iterator();
        while (iterator.hasNext()) {
            e e1 = iterator.next();
            builder.append(e1.a());
            builder.append('/');
            builder.append(e1.b());
            // A separator is added only when another entry follows, so there is no trailing space,
            // and an empty set gives an empty string.
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    public static com.google.firebase.components.b<g> b() {
        // Builds the registration for g; the static method below creates b from the container's
        // set of e and from d.b().
        return com.google.firebase.components.b.a(g.class).a(n.c(e.class)).a(c.a()).c();
    }

    static g access$2300(com.google.firebase.components.e e1) {
        return new b(e1.b(e.class), d.b());
    }
}
