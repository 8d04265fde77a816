package com.ishumei.util;

/** Hidden strings stay hidden: the argument is returned unchanged. */
public class StringDecoder {
    public static String decode(String s) {
        return s;
    }
}
