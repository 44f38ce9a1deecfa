/*
 * Declares no fields or methods, so an instance carries no data of its own.
 */
package com.alnora.zhijiao.android.domain;

public class ServerResult {
}
