/*
 * Turns hex text into bytes by reading each pair of characters as one base-16 byte.
 */
package com.example.psam;

/**
 * Hex text to bytes for the APDUs sent to the PSAM and the card.
 */
public class Conversion {

    /**
     * Two hex digits a byte, either case.
     */
    public static byte[] HexString2Bytes(String hex) {
        // An odd length drops the last character, so "ABC" gives the single byte 0xAB.
        byte[] ret = new byte[hex.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            // parseInt gives 0 to 255 and the cast keeps the low 8 bits, so "FF" becomes -1; a
            // pair that is not hex throws NumberFormatException.
            ret[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ret;
    }
}
