/*
 * Describes a type such as List<User>, built from a raw Class and its type arguments, for code
 * that needs a Type at run time. It has no owner type. Its arguments are copied on the way in and
 * on the way out, so callers cannot change them.
 */
package com.melnotia.maimai.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * A generic type built at run time (raw<args...>), for Gson to read a list or wrapper of a type
 * known only as a Class.
 */
public class ParameterizedTypeImpl implements ParameterizedType {

    private final Class<?> raw;
    private final Type[] args;

    public ParameterizedTypeImpl(Class<?> raw, Type[] args) {
        this.raw = raw;
        // A null array counts as no type arguments.
        this.args = args != null ? args.clone() : new Type[0];
    }

    public ParameterizedTypeImpl(Class<?> raw, Type arg) {
        this(raw, new Type[]{arg});
    }

    @Override
    public Type[] getActualTypeArguments() {
        return args.clone();
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ParameterizedType)) {
            return false;
        }
        ParameterizedType other = (ParameterizedType) o;
        // Matches any ParameterizedType with the same raw type, no owner and the same arguments in
        // the same order, including ones from other implementations.
        return raw.equals(other.getRawType()) && other.getOwnerType() == null
                && Arrays.equals(args, other.getActualTypeArguments());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(args) ^ raw.hashCode();
    }
}
