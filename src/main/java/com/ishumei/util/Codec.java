/*
 * Hashes a string to the MD5 hex form used by the md5 collection mode.
 */
package com.ishumei.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Codec {
    /** The "md5" hash mode: lower-case hex MD5 of the UTF-8 bytes. */
    public static String encode(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, …) reads the digest as unsigned, and %032x puts back the leading zeros
            // that BigInteger drops. Without the padding, a digest opening with byte 0x00 would
            // print only 30 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
