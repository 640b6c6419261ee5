/*
 * Declares an empty class with no fields or methods.
 */
package com.alibaba.mobileim.kit.cloud.placeholder;

public class Placeholder {

}
