/*
 * Holds avatar image-loading options, posts multipart uploads and crops bitmaps to circles.
 * uploadMultipart builds a fresh HTTP client for each call and always shuts it down. It returns
 * either the response body or a sentinel string. toCircleBitmap scales and centers the source
 * image into a square and paints a circle with it.
 */
package com.lorvevio.wewars.utlis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorvevio.wewars.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MediaUtils {
	
	/**
	 * Large-avatar options that use one placeholder for the loading, empty and failed states,
	 * cached in memory and on disk.
	 */
	public static DisplayImageOptions bigAvatarOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_user_big)		// 在图片正在加载时显示的图片
		.showImageForEmptyUri(R.drawable.icon_user_big) 	// 当要加载的图片url为空时所显示的图片
		.showImageOnFail(R.drawable.icon_user_big)			// 加载失败时所显示的图片
		.resetViewBeforeLoading(true)						// 是否在开始加载前重置imageaware
		.cacheInMemory(true)								// 是否在内存缓存
		.cacheOnDisc(true) 									// 是否在磁盘缓存
		.build();
	
	/**
	 * Same settings as bigAvatarOptions, with the smaller placeholder.
	 */
	public static DisplayImageOptions smallAvatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_user_big2)		// 在图片正在加载时显示的图片
			.showImageForEmptyUri(R.drawable.icon_user_big2) 	// 当要加载的图片url为空时所显示的图片
			.showImageOnFail(R.drawable.icon_user_big2)			// 加载失败时所显示的图片
			.resetViewBeforeLoading(true)						// 是否在开始加载前重置imageaware
			.cacheInMemory(true)								// 是否在内存缓存
			.cacheOnDisc(true) 									// 是否在磁盘缓存
			.build();
	
	/**
	 * Returns the body of a 200 response with its trailing newline removed. Returns null for a
	 * null url, a non-200 status, or a protocol or other exception. Returns "socketTimeoutError"
	 * or "OutOfMemoryError" when those failures occur, so callers must check for these strings
	 * before parsing the body.
	 */
	public static String uploadMultipart(String url, List<NameValuePair> params,
			List<NameValuePair> uploadFiles, Context context) throws OutOfMemoryError {

		if (url == null) {
			return null;
		}
		String result = null;
		HttpParams httpParams = new BasicHttpParams();
		// The read timeout is 180 s and the connect timeout is 20 s.
		HttpConnectionParams.setSoTimeout(httpParams, 180 * 1000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
		HttpClient client = new DefaultHttpClient(httpParams);

		url = url.replace(" ", "%20"); // 替换URL中的空格为"%20"
		url = url.replace("\n", "%0a"); // 替换换行符为"%0a"

		try {
			HttpPost request = new HttpPost(url);

			// 使用多控件（文件）与字符串混体上传
			MultipartEntity multipartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// Each file pair uses its name as the form field and its value as a local file path.
			if (uploadFiles != null) {
				for (int i = 0; i < uploadFiles.size(); i++) {
					multipartEntity.addPart(uploadFiles.get(i).getName(),
							new FileBody(new File(uploadFiles.get(i).getValue())));
				}
			}
			// Text fields are sent as UTF-8.
			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					multipartEntity.addPart(params.get(i).getName(),
							new StringBody(params.get(i).getValue(), Charset.forName("UTF-8")));
				}
			}
			request.setEntity(multipartEntity);

			// 执行HTTPClient请求
			HttpResponse response = client.execute(request);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				StringBuilder sb = new StringBuilder();
				String line;
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"), 512 * 1024);
				// readLine drops the line ends and each line gets "\n", so "\r\n" endings come
				// back as "\n".
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				result = sb.toString();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			result = "socketTimeoutError";
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			result = "OutOfMemoryError";
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the connection on every path, including errors.
			client.getConnectionManager().shutdown();
		}

		// Removes only the single "\n" added after the last line. For example, a body "ok" becomes
		// "ok\n" in the loop and is returned as "ok".
		if (result != null) {
			if (result.endsWith("\n")) {
				result = result.substring(0, result.length()
						- "\n".length());
			}
		}
		return result;
	}
	
	/**
	 * Scales the image so its shorter side equals pixels and centers it. The longer side overflows
	 * and is clipped by the circle, whose diameter is pixels.
	 */
	public static Bitmap toCircleBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		BitmapShader shader;
		shader = new BitmapShader (bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
		Matrix matrix = new Matrix();
        float scale;
        float dx = 0, dy = 0;

        // Multiplying both sides by pixels leaves the test as width greater than height when
        // pixels is positive. For example, a 200x100 image with pixels 50 gives scale 0.5 and a
        // scaled width of 100, so dx = (50-100)*0.5 = -25, which centers the crop.
        if (bitmap.getWidth() * pixels > bitmap.getHeight() * pixels) {
            scale = (float) pixels / (float) bitmap.getHeight();
            dx = (pixels - bitmap.getWidth() * scale) * 0.5f;
        } else {
            scale = (float) pixels / (float) bitmap.getWidth();
            dy = (pixels - bitmap.getHeight() * scale) * 0.5f;
        }

        matrix.setScale(scale, scale);
        // Adding 0.5 before the int cast rounds the offsets to whole pixels.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        shader.setLocalMatrix(matrix);
		final float roundPx = pixels / 2.0f;
		canvas.drawCircle(roundPx, roundPx, roundPx, paint);
		return output;
	}
}
