/*
 * Declares no members of its own and only exposes, under another name, what it inherits from
 * LogHelper.
 */
package com.alibaba.mobileim.channel.util;

public class YWLog extends LogHelper{

}
