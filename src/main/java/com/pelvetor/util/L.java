package com.pelvetor.util;

import util.Logger2;

/** The catalogue and legacy reader's short logger (see {@link Logger2}). */
public class L {

    /** "true" lets the shelf fetch missing covers by itself. */
    public static String openAutoGetCover = "false";

    public static void l(Object msg) {
        Logger2.log("L", msg);
    }
}
