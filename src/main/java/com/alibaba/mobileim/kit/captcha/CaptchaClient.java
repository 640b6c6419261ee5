/*
 * Talks to the captcha service over HTTP GET. fetchCaptcha asks for a new captcha, and
 * checkCaptcha sends the user's answer as an image id plus four coordinates. Both build the URL
 * from the static baseUrl and turn the response body into a JSONObject through parseJson.
 * setEnvironment rewrites baseUrl and the DebugLogger flag, so it changes every later request from
 * any caller and should be called before the first fetch. All state is in static fields, and
 * callers reach the methods through getInstance.
 */
package com.alibaba.mobileim.kit.captcha;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.alibaba.mobileim.kit.captcha.http.HttpHelper;
import com.alibaba.mobileim.kit.captcha.log.DebugLogger;

/**
 * Client for the captcha service.
 */
public class CaptchaClient {
	public static final String version = "3.3.1";
	public static final String isOpen = "isopen";
	public static final String imageId = "imgid";
	public static final String questionText = "questiontext";
	public static final String checkCode = "checkcode";
	public static final String imageUrl = "imgurl";
	public static final String message = "message";
	public static final String refresh = "refresh";
	public static final String index = "index";
	public static final String imageTitle = "imgtitle";
	public static final String clickUrl = "clickurl";
	public static final String tag = "tag";

	/**
	 * 同样使用生产环境地址
	 */
	public static final int MODE_PRODUCTION_ALT = 2;
	/**
	 * 生产环境
	 */
	public static final int MODE_PRODUCTION = 0;
	/**
	 * 测试环境
	 */
	public static final int MODE_TEST = 1;

	/**
	 * 访问服务器的URL
	 */
	private static String baseUrl = "https://pin.aliyun.com";
	private static final String GET_CAPTCHA_PATH = "get_captcha/ver3";
	private static final String CHECK_CAPTCHA_PATH = "check_captcha/ver3";
	private static CaptchaClient instance;

	/**
	 * 获取CaptchaClient
	 * 
	 * @return client
	 */
	public static CaptchaClient getInstance() {
		// The instance is created on the first call and the same one is returned on every later
		// call.
		if (instance == null) {
			instance = new CaptchaClient();
		}
		return instance;
	}

	/**
	 * 获取Captcha
	 * 
	 * @param sessionId
	 *            sessionId
	 * @param identity
	 *            id
	 * @param token
	 *            token
	 * @param handler
	 *            handler
	 * @return JSONObject
	 */
	public JSONObject fetchCaptcha(String sessionId, String identity,
			String token, Handler handler) {
		String url = baseUrl + "/" + GET_CAPTCHA_PATH;
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", sessionId);
		params.put("identity", identity);
		// The token argument is sent under the "style" query key, not under a "token" key.
		params.put("style", token);
		String jsonString = HttpHelper.get(url, params);
		return parseJson(jsonString);
	}

	/**
	 * 验证Captcha
	 * 
	 * @param sessionId
	 *            sessionId
	 * @param identity
	 *            id
	 * @param imageId
	 *            imageId
	 * @param wValue
	 *            wValue
	 * @param hValue
	 *            hValue
	 * @param xValue
	 *            xValue
	 * @param yValue
	 *            yValue
	 * @param handler
	 *            handler
	 * @return json
	 */
	public JSONObject checkCaptcha(String sessionId, String identity,
			String imageId, float wValue, float hValue, float xValue,
			float yValue, Handler handler) {
		String url = baseUrl + "/" + CHECK_CAPTCHA_PATH;
		Map<String, String> params = new HashMap<String, String>();
		params.put("identity", identity);
		params.put("sessionid", sessionId);
		params.put("imgid", imageId);
		// Float.toString writes 12.5f as "12.5" and 3f as "3.0", and these strings go into the
		// query as they are.
		params.put("w", Float.toString(wValue));
		params.put("h", Float.toString(hValue));
		params.put("x", Float.toString(xValue));
		params.put("y", Float.toString(yValue));
		String jsonString = HttpHelper.get(url, params);
		return parseJson(jsonString);
	}

	/**
	 * 设置运行环境
	 * 
	 * @param environment
	 *            处于测试模式还是生产模式
	 */
	public void setEnvironment(int environment) {
		// Any value other than the three modes matches no case, so baseUrl and logging stay as
		// they were. MODE_PRODUCTION_ALT sets exactly what MODE_PRODUCTION sets.
		switch (environment) {
		case MODE_TEST:
			DebugLogger.enabled = true;
			baseUrl = "http://10.125.10.213:8099";
			break;
		case MODE_PRODUCTION:
			DebugLogger.enabled = false;
			baseUrl = "https://pin.aliyun.com";
			break;
		case MODE_PRODUCTION_ALT:
			DebugLogger.enabled = false;
			baseUrl = "https://pin.aliyun.com";
			break;
		}
	}

	/**
	 * Returns null when the text is not valid JSON. A failed request reaches this method as an
	 * empty string from HttpHelper, which JSONObject rejects, so callers of both request methods
	 * must check for null.
	 */
	private JSONObject parseJson(String jsonString) {
		JSONObject jObj = null;
		try {
			jObj = new JSONObject(jsonString);
		} catch (Exception e) {
			DebugLogger.log("jsonException", e);
		}
		return jObj;
	}

}
