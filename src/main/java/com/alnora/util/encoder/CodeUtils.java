/*
 * Empty class with no fields or methods; it exists only as a type.
 */
package com.alnora.util.encoder;

public class CodeUtils {
}
