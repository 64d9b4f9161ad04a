/*
 * Callbacks for a floating view being tapped or asked to be removed.
 */
package com.melnotia.maimai.floatingview;

public interface FloatingMagnetListener {
    void onRemove(FloatingMagnetView magnetView);
    void onClick(FloatingMagnetView magnetView);
}
