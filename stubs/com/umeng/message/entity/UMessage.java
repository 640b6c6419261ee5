package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng push's message: its extras, and the custom action it carries (null for a
 * message that only opens the app).
 */
public class UMessage {

    public Map<String, String> extra = new HashMap<String, String>();

    public String custom;
}
