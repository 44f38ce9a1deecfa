/*
 * IOException subtype that carries a caller-supplied description of a format error.
 */
package com.alnora.util.encoder;

import java.io.IOException;

public class CEFormatException extends IOException {
    public CEFormatException(final String desc) {
        super(desc);
    }

}
