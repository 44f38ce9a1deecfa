/*
 * Holds a result string and a server time as a long.
 */
package com.alnora.entity;

public class AuthCode{

    public String result;
    public long server_time;

}
