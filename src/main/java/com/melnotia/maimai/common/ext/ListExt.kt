package com.melnotia.maimai.common.ext

/**
 * The element at index, or null when the list is null or has no such index.
 */
fun <T> List<T>?.getItem(index: Int): T? {
    if (this == null || index < 0 || index >= size) {
        return null
    }
    return this[index]
}
