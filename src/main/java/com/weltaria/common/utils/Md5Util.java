/*
 * Hashes a whole file's bytes with MD5 and writes the 16-byte digest as 32 lower-case hex
 * characters.
 */
package com.weltaria.common.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 of a file's bytes, as lower-case hex.
 */
public class Md5Util {

    public static String md5(String path) throws IOException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(path)));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x pads each byte to two digits and prints a negative byte as its unsigned value,
            // so -1 gives ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
