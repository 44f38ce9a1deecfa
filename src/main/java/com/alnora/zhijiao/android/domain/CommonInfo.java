/*
 * Declares an empty class with no fields or methods.
 */
package com.alnora.zhijiao.android.domain;

public class CommonInfo {
}
