package com.umeng.analytics.game;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Stand-in for Umeng game analytics under its short name. The events are taken and nothing is
 * kept. Online config answers the values that online_config.properties, next to this class,
 * holds for a key, and "" for a key it lacks.
 */
public class a_2 {

    private static Properties config;

    /** The player's level. */
    public static void a(int level) {
    }

    /** A bonus of coins, with its trigger. */
    public static void a(double coin, int trigger) {
    }

    /** A purchase of items at a price. */
    public static void a(String item, int number, double price) {
    }

    /** Session start. */
    public static void b(Context context) {
    }

    /** Session end. */
    public static void a(Context context) {
    }

    /** Updates the online config: reads the settings file again. */
    public static synchronized void f(Context context) {
        Properties properties = new Properties();
        try (InputStream in = a_2.class.getResourceAsStream("online_config.properties")) {
            if (in != null) {
                properties.load(new InputStreamReader(in, "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        config = properties;
    }

    /** The online config value of a key, "" when it has none. */
    public static synchronized String e(Context context, String key) {
        if (config == null) {
            f(context);
        }
        return config.getProperty(key, "");
    }
}
