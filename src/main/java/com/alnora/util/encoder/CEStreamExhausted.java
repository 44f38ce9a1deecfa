/*
 * IOException subtype with no message; only its type sets it apart from other I/O failures.
 */
package com.alnora.util.encoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
    public CEStreamExhausted() {
    }
}
