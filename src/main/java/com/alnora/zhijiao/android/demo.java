/*
 * Empty class with no fields or methods.
 */
package com.alnora.zhijiao.android;

public class demo {
}
