/*
 * Checks two signature verifiers with keys made in the test: PurchaseVerifier.verifyPurchase with
 * SHA1withRSA signatures and SignatureVerifier.verify with SHA256WithRSA. newKeyPair, sign and
 * publicKeyOf produce the Base64 key and signature strings that both verifiers take. Each test
 * signs the fixed PURCHASE text and then changes the data, key, signature or algorithm to see it
 * rejected. The last test checks that a signature from a fresh key fails against PublicKeyHolder's
 * key.
 */
package com.melnotia.maimai.wallet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.melnotia.maimai.core.CoreTestApp;
import com.melnotia.maimai.wallet.huawei.SignatureVerifier;
import com.melnotia.maimai.wallet.keys.PublicKeyHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * The store purchase checks: a purchase counts only with a valid signature under the app's key.
 * Keys made here stand for "some signer"; nothing here can sign for the app's own keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PurchaseSignatureTest {

    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"coins_100\",\"purchaseToken\":\"t1\"}";

    /**
     * Makes a 2048-bit RSA pair; each call gives a new pair, so two calls give unrelated keys.
     */
    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static String sign(String algorithm, PrivateKey key, String data) throws Exception {
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(key);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 output on one line with no line breaks.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private static String publicKeyOf(KeyPair pair) {
        // getEncoded gives the standard X.509 encoding of the public key.
        return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    @Test
    public void playPurchaseIsAcceptedOnlyWithItsSignerKeyAndUntouchedData() throws Exception {
        KeyPair signer = newKeyPair();
        String signature = sign("SHA1withRSA", signer.getPrivate(), PURCHASE);

        // verifyPurchase takes key, data and signature in that order, while
        // SignatureVerifier.verify below takes data, signature and key.
        assertTrue(PurchaseVerifier.verifyPurchase(publicKeyOf(signer), PURCHASE, signature));
        assertFalse("changed data", PurchaseVerifier.verifyPurchase(publicKeyOf(signer),
                PURCHASE.replace("coins_100", "coins_9999"), signature));
        assertFalse("other key", PurchaseVerifier.verifyPurchase(publicKeyOf(newKeyPair()), PURCHASE, signature));
        // An empty signature and a non-Base64 one both give false rather than an exception.
        assertFalse("no signature", PurchaseVerifier.verifyPurchase(publicKeyOf(signer), PURCHASE, ""));
        assertFalse("not Base64", PurchaseVerifier.verifyPurchase(publicKeyOf(signer), PURCHASE, "%%%"));
    }

    @Test(expected = IOException.class)
    public void anUnreadableKeyIsAnError() throws Exception {
        // Unlike a bad signature, a key that cannot be read makes verifyPurchase throw
        // IOException.
        PurchaseVerifier.verifyPurchase("bm90IGEga2V5", PURCHASE, "c2ln");
    }

    @Test
    public void huaweiPurchaseIsAcceptedOnlyWithItsSignerKeyAndUntouchedData() throws Exception {
        KeyPair signer = newKeyPair();
        String signature = sign("SHA256WithRSA", signer.getPrivate(), PURCHASE);

        assertTrue(SignatureVerifier.verify(PURCHASE, signature, publicKeyOf(signer)));
        assertFalse("changed data", SignatureVerifier.verify(PURCHASE + " ", signature, publicKeyOf(signer)));
        // A SHA1withRSA signature over the same data fails here, so this verifier does not accept
        // the SHA-1 scheme.
        assertFalse("SHA1 signature", SignatureVerifier.verify(PURCHASE,
                sign("SHA1withRSA", signer.getPrivate(), PURCHASE), publicKeyOf(signer)));
        // Here a key that cannot be read returns false instead of throwing.
        assertFalse("unreadable key", SignatureVerifier.verify(PURCHASE, signature, "bm90IGEga2V5"));
    }

    @Test
    public void aPurchaseSignedByAnyoneElseFailsAgainstTheAppsKeys() throws Exception {
        KeyPair stranger = newKeyPair();
        assertFalse(SignatureVerifier.verify(PURCHASE,
                sign("SHA256WithRSA", stranger.getPrivate(), PURCHASE), PublicKeyHolder.getPublicKey()));
    }
}
