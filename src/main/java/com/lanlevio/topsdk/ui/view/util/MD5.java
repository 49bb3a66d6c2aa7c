/*
 * Hex MD5 of a string.
 */
package com.lanlevio.topsdk.ui.view.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 摘要 */
public class MD5 {

    /** 字符串（UTF-8）的 MD5，32位小写十六进制 */
    public static String getStringMD5String(String str) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
        // BigInteger(1, …) reads the digest as positive, and %032x restores the leading zeros it
        // drops. A digest that starts with byte 0x0a prints as 0a….
        return String.format("%032x", new BigInteger(1, digest));
    }
}
