// Stand-in for the object-storage host the app uploads files to (not the app's own server). The
// setting -Doss.endpoint names it by a host name of its own (no port: the storage SDK leaves the
// port out of the public URLs it builds), which the JVM's HTTP proxy setting sends here. The SDK
// PUTs each file at /<key>: the bytes are stored by that path and answered 200 with an ETag, as
// the SDK expects, and are served back by GET at the same path, the file's public URL.
package com.melnotia.backend.endpoints;

import com.melnotia.backend.Endpoints;
import com.melnotia.backend.ImServer;
import com.melnotia.backend.Routes;
import com.melnotia.backend.State;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ObjectStorageEndpoints implements Endpoints {

    /** The stored objects by request path. */
    public static final class Objects {
        public final Map<String, byte[]> byPath = new ConcurrentHashMap<>();
    }

    @Override
    public void register(Routes routes, State state, ImServer im) {
        // The app's server takes no PUT: every PUT is an upload.
        routes.rawPrefix("PUT", "/", r -> {
            state.feature(Objects.class).byPath.put(r.path, r.body);
            String type = r.header("Content-Type") == null ? "application/octet-stream" : r.header("Content-Type");
            routes.raw("GET", r.path, g -> new Routes.Raw(type, r.body));
            return new Routes.Raw("text/plain", new byte[0]).header("ETag", "\"" + md5(r.body) + "\"");
        });
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
