// Stand-in for the Banner library 1.4 (com.youth.banner), which no registry serves.
package com.youth.banner;

/** Names a page animation; the stand-in keeps it but does not animate. */
public class Transformer {
    public static final Transformer DepthPage = new Transformer("DepthPage");

    private final String name;

    private Transformer(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
