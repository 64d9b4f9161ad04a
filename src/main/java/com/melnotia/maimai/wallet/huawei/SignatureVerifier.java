package com.melnotia.maimai.wallet.huawei;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature that Huawei IAP puts on purchase data: SHA256WithRSA over the purchase
 * JSON, checked against the app's Base64 X.509 public key (PublicKeyHolder).
 */
public class SignatureVerifier {
    private static final String TAG = "SignatureVerifier";

    private static final String SIGN_ALGORITHM = "SHA256WithRSA";

    private SignatureVerifier() {
    }

    /**
     * True only when sign is a valid signature of content under publicKey. Empty input, a key
     * that can't be read or any failure is false.
     */
    public static boolean verify(String content, String sign, String publicKey) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(publicKey)) {
            Log.e(TAG, "verify: missing content, signature or key");
            return false;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(pubKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "verify failed: " + e);
            return false;
        }
    }
}
