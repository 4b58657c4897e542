package com.callarix.net.util;

import android.content.Context;

import com.callarix.net.shortconn.SollaNorLog;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {

    /**
     * Asset holding the server's RSA public key: X.509 SubjectPublicKeyInfo, DER encoded.
     */
    public static final String PUBLIC_KEY_ASSET = "rsa_public_key.der";

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * The DER bytes of the public key asset, or null when it cannot be read.
     */
    public static byte[] readPubKey(Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open(PUBLIC_KEY_ASSET);
            return StreamUtil.readToEndAsArray(is);
        } catch (Exception e) {
            SollaNorLog.e("can't read %s: %s", PUBLIC_KEY_ASSET, e.toString());
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * RSA/ECB/PKCS1Padding encryption of data with the DER (X.509) public key.
     */
    public static byte[] encryptByPublicKey(byte[] data, byte[] publicKey) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(publicKey));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
