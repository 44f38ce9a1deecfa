/*
 * Holds the server base address and the two upload-type flag values.
 */
package com.alnora.util;

public class Constants {
	public static String url = "http://203.0.113.1/";
	public static final Integer UPLOAD_TYPE = 1;
	public static final Integer UNLOAD_TYPE = 0;
    


}
