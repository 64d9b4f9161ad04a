package com.melnotia.maimai.notify;

import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which class a notify uri's payload is parsed into. MessageDispatcher and each feature's manager
 * register their uris; onNotify drops a uri that has no entry.
 */
public final class TypeRegistry {
    private static final ConcurrentHashMap<Long, Type> TYPES = new ConcurrentHashMap<>();

    private TypeRegistry() {
    }

    public static void register(long uri, Type type) {
        TYPES.put(uri, type);
    }

    public static void unregister(long uri) {
        TYPES.remove(uri);
    }

    public static boolean isRegistered(long uri) {
        return TYPES.containsKey(uri);
    }

    public static Type getType(long uri) {
        return TYPES.get(uri);
    }
}
