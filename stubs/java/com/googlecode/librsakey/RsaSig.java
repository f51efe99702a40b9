package com.googlecode.librsakey;

import java.security.MessageDigest;

/**
 * Stand-in for the album signature library. {@link #getStringHash} is a real hash (SHA-1,
 * lower-case hex); {@link #checkSig} refuses every album, as no public key ships with the app.
 */
public final class RsaSig {

    private RsaSig() {
    }

    /** The SHA-1 of the UTF-8 text as 40 hex digits; null hashes as "". */
    public static String getStringHash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the album at albumPath carries a valid signature: never, without a key. */
    public static boolean checkSig(String albumPath) {
        return false;
    }
}
