// Stand-in for the TakePhoto library: only the members this app calls.
package org.devio.takephoto.model;

/**
 * A pick, crop or compress step that could not be done.
 */
public class TException extends Exception {

    public TException(String message) {
        super(message);
    }
}
