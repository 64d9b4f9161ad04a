// Stand-in for the TakePhoto library: only the members this app calls.
package org.devio.takephoto.model;

/**
 * One photo the user took or picked: the file it was saved to and the compressed copy.
 */
public class TImage {
    private final String originalPath;
    private final String compressPath;

    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
