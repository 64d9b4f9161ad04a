// Stand-in for the TakePhoto library: only the members this app calls.
package org.devio.takephoto.model;

/**
 * The outcome handed to the result listener.
 */
public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
