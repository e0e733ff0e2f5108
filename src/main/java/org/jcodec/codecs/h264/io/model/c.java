/*
 * Defines a fixed set of shared instances of c, each pairing a boolean a with an int b. Because
 * the constructor is private, new instances can be made only inside this class.
 */
package org.jcodec.codecs.h264.io.model;

public final class c {
    /**
     * Three instances have a set to true, with b values 0, 1 and 25.
     */
    public static final c c = new c(true, 0);
    public static final c d = new c(true, 1);
    public static final c e = new c(true, 25);
    /**
     * From here on a is false, and f through j carry b values 0 to 4.
     */
    public static final c f = new c(false, 0);
    public static final c g = new c(false, 1);
    public static final c h = new c(false, 2);
    public static final c i = new c(false, 3);
    public static final c j = new c(false, 4);
    /**
     * k through o repeat the b values 0 to 4 from f to j, but they are separate objects, so a
     * reference comparison tells k apart from f even though their fields match.
     */
    public static final c k = new c(false, 0);
    public static final c l = new c(false, 1);
    public static final c m = new c(false, 2);
    public static final c n = new c(false, 3);
    public static final c o = new c(false, 4);
    public static final c p = new c(false, 5);
    public static final c q = new c(false, 6);
    public static final c r = new c(false, 7);
    public static final c s = new c(false, 8);
    public static final c t = new c(false, 9);
    public static final c u = new c(false, 10);
    public static final c v = new c(false, 11);
    public static final c w = new c(false, 12);
    public static final c x = new c(false, 13);
    public static final c y = new c(false, 14);
    public static final c z = new c(false, 15);
    public static final c A = new c(false, 16);
    public static final c B = new c(false, 17);
    public static final c C = new c(false, 18);
    public static final c D = new c(false, 19);
    public static final c E = new c(false, 20);
    public static final c F = new c(false, 21);
    public static final c G = new c(false, 22);
    public boolean a;
    public int b;

    /**
     * Both fields are set once here, so each constant's a and b come straight from its
     * initializer.
     */
    private c(boolean a, int b) {
        this.a = a;
        this.b = b;
    }
}
