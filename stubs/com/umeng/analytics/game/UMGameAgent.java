package com.umeng.analytics.game;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Stand-in for Umeng game analytics' UMGameAgent: it takes the sessions, levels, bonuses,
 * purchases and sign-ins and keeps nothing. Online config answers the values that
 * online_config.properties, next to this class, holds for a key, and "" for a key it lacks.
 */
public class UMGameAgent {

    private static Properties config;

    /** Session start. */
    public static void onResume(Context context) {
    }

    /** Session end. */
    public static void onPause(Context context) {
    }

    /** A bonus of coins, with its trigger. */
    public static void bonus(double coin, int trigger) {
    }

    /** A sign-in by a provider's user. */
    public static void onProfileSignIn(String provider, String uid) {
    }

    /** A sign-in by the app's own user. */
    public static void onProfileSignIn(String uid) {
    }

    /** The player's level. */
    public static void setPlayerLevel(int level) {
    }

    /** A purchase of items at a price. */
    public static void buy(String item, int number, double price) {
    }

    /** Updates the online config: reads the settings file again. */
    public static synchronized void updateOnlineConfig(Context context) {
        Properties properties = new Properties();
        try (InputStream in = UMGameAgent.class.getResourceAsStream("online_config.properties")) {
            if (in != null) {
                properties.load(new InputStreamReader(in, "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        config = properties;
    }

    /** The online config value of a key, "" when it has none. */
    public static synchronized String getConfigParams(Context context, String key) {
        if (config == null) {
            updateOnlineConfig(context);
        }
        return config.getProperty(key, "");
    }
}
