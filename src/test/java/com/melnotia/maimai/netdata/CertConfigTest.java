/*
 * Exercises CertConfigVerifier.verify with fake SSL sessions. A session presenting the certificate
 * in R.raw.pitalive must pass, and one presenting a certificate from a test resource must fail.
 * After the failure the test waits until the backend has recorded a GET of /config/certConfig and
 * a fragment tagged PTPowerDialog is attached to the activity.
 */
package com.melnotia.maimai.netdata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.melnotia.backend.Backend;
import com.melnotia.maimai.net.http.CertConfigVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLSession;

/** The pinned key comes from R.raw.pitalive; a foreign key makes the app ask the cert-config endpoint, then show its restart dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetDataTestApplication.class)
public class CertConfigTest {

    /**
     * The dynamic proxy answers only getPeerCertificates. Every other method returns null, and any
     * method returning a primitive would throw a NullPointerException if called.
     */
    private static SSLSession peer(Certificate cert) {
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[]{SSLSession.class},
                (p, m, a) -> m.getName().equals("getPeerCertificates") ? new Certificate[]{cert} : null);
    }

    private static Certificate cert(InputStream in) throws Exception {
        // Parses a single X.509 certificate from the stream.
        return CertificateFactory.getInstance("X.509").generateCertificate(in);
    }

    @Test
    public void pinnedKeyPasses_foreignKeyFetchesConfigAndShowsDialog() throws Exception {
        // A resumed FragmentActivity gives the test a fragment manager in which to look for the
        // dialog below.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CertConfigVerifier verifier = CertConfigVerifier.get();

        Certificate pinned = cert(activity.getResources().openRawResource(tv.master.common.R.raw.pitalive));
        assertTrue(verifier.verify("api.host", peer(pinned)));

        Certificate other = cert(getClass().getResourceAsStream("/com/melnotia/maimai/netdata/other-cert.pem"));
        assertFalse(verifier.verify("api.host", peer(other)));
        // Both the config request and the dialog happen asynchronously, so the test waits for the
        // two together.
        MainLooper.waitUntil(() -> Backend.shared().state.requests().contains("GET /config/certConfig")
                && activity.getSupportFragmentManager().findFragmentByTag("PTPowerDialog") != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PTPowerDialog"));
    }
}
