/* Stand-in for the Siemens media API's checked exception. */
package com.siemens.mp.media;

public class MediaException extends Exception {

    public MediaException(String message) {
        super(message);
    }
}
