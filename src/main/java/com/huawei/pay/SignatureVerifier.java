package com.huawei.pay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's data against its SHA256withRSA signature and the store's public key, both
 * in Base64.
 */
public class SignatureVerifier {

    /** False for a wrong signature, and for a key or signature that cannot be read. */
    public static boolean verify(String content, String sign, String publicKey) {
        // Missing input counts as a failed check rather than an exception.
        if (content == null || sign == null || publicKey == null) {
            return false;
        }
        try {
            // The key must be the Base64 of an X.509 encoding of an RSA public key.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            // The signature covers the UTF-8 bytes of content, so content must match the signed
            // text byte for byte.
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
