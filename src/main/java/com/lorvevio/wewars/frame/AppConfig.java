package com.lorvevio.wewars.frame;

/**
 * Server addresses and setting keys. Each address is a setting: a system property of the same
 * name (e.g. -Dwewars.host=...), else this machine. The fields are public and not final, so a test
 * or the start may point them elsewhere before the first request.
 */
public class AppConfig {
	/** The login gateway (TCP); "" switches the TCP connection off. */
	public static String HOST = System.getProperty("wewars.host", "127.0.0.1");
	public static int PORT = Integer.getInteger("wewars.port", 8000);
	/** host[:port] of the HTTP server: config, pages, protocol file, avatars and uploads. */
	public static String RES_HOST = System.getProperty("wewars.res_host", "127.0.0.1:8080");
	/** Random nickname service; the caller appends "?s=<gender>". */
	public static String NICKNAME_URL_FORMAT = System.getProperty("wewars.nickname_url",
			"http://" + RES_HOST + "/wewars/ot/nickname.php");
	/** A format filled with RES_HOST. */
	public static String GAME_REPORT_URL_FORMAT = "http://%s/wewars/ot/report.php";
	/** Link shared to invite friends; the caller appends the uid. */
	public static String shareUrlPrefix = System.getProperty("wewars.share_url_prefix",
			"http://" + RES_HOST + "/wewars/ot/share.html?uid=");

	// UserData keys of the notification settings, each holding "ON" or "OFF".
	public static final String NOTIFICATION_PUSH_KEY = "notification_push";
	public static final String NOTIFICATION_SOUND_KEY = "notification_sound";
	public static final String NOTIFICATION_VIBRATE_KEY = "notification_vibrate";
	public static final String NOTIFICATION_STRANGER_KEY = "notification_stranger";
	public static final String NOTIFICATION_CHALLENGE_KEY = "notification_challenge";
	public static final String NOTIFICATION_PRAISE_KEY = "notification_praise";
	public static final String NOTIFICATION_LEAGUE_KEY = "notification_league";
	public static final String NOTIFICATION_RANK_KEY = "notification_rank";
}
