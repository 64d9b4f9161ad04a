// Stand-in for the object-storage host the app uploads files to (not the app's own server), reached
// at the backend stand-in's address through the setting -Doss.endpoint. For an IP endpoint the
// storage SDK sends PUT //<key> (the bucket's host in the Host header; the HTTP server reads the
// key's first folder as an authority, so the path is the rest): the bytes are stored by that path
// and answered 200 with an ETag, as the SDK expects.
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
