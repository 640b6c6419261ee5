/*
 * Resolves head-image URLs against the resource host, loads app files, and converts sizes between
 * dp, px and a 320 dpi baseline. readJsonArray and readBitmap both read through readBytes, which
 * reads through openStream, so all three use the same lookup order: the private files directory
 * first, then the bundled assets. Each of them prints I/O or parse failures and returns null
 * instead of throwing.
 */
package com.lorvevio.wewars.utlis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.lorvevio.wewars.frame.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class AppUtils {

    /**
     * 在url后补充一个wewars参数，相对路径补全为资源服务器上的头像地址
     */
    public static String buildHeadUrl(String src)
    {
        String ret = null;
        // An empty src yields null rather than a URL.
        if (src.length() != 0) 
        {
            // A '?' after the first character means a query already exists, so the marker is
            // joined with '&'. A '?' at index 0 does not count. Example: 'a.png?v=2' becomes
            // 'a.png?v=2&wewars=cc'.
            if (src.lastIndexOf("?") > 0)
                ret = src + "&wewars=cc";
            else
            	ret = src + "?wewars=cc";
            if (ret.indexOf("http") != 0)
                ret = "http://" + AppConfig.RES_HOST + "/wewars/head/" + ret;
        }
        return ret;
    }

    /**
     * 获取真正显示的url
     */
    public static String resolveHeadUrl(String src)
    {
        String ret = src;
        // Uses the same host rule as buildHeadUrl but adds no query marker.
        if (ret.length() == 0)
            ret = null;
        else 
        {
            if (ret.indexOf("http") != 0)
                ret = "http://" + AppConfig.RES_HOST + "/wewars/head/" + ret;
        }
        return ret;
    }
	
	/**
	 * A file of the same name in the app's private files directory takes precedence over the
	 * packaged asset. The caller must close the returned stream. On an IOException the trace is
	 * printed and null is returned.
	 */
	public static InputStream openStream(Context context, String fileName)
	{
		InputStream stream = null;
		String root = context.getFilesDir().getAbsolutePath();
		try
		{
			File locFile = new File(root + "/" + fileName);
			if (!locFile.exists())
				stream = context.getAssets().open(fileName);
			else 
			{
				stream = new FileInputStream(locFile);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return stream;
	}
	
	public static byte[] readBytes(Context context, String fileName)
	{
		byte[] result = null;
		try
		{
			InputStream stream = openStream(context, fileName);
			if (stream != null)
			{
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int c;
				// Copies one byte at a time until end of stream, so the whole file ends up in
				// memory.
				while ((c = stream.read()) != -1)
				{
					baos.write(c);
				}
				
				byte[] bytes = baos.toByteArray();
				baos.close();
				stream.close();
				result = bytes;
			}
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}
		return result;
	}
	
	public static JSONArray readJsonArray(Context context, String fileName)
	{
		JSONArray jsonConfig = null;
        byte[] configBytes = readBytes(context, fileName);
        if (configBytes == null)
            return null;
		try
		{
            // Decodes the bytes as UTF-8. A missing file and invalid JSON both give null.
            String content = new String(configBytes, "UTF-8");
			jsonConfig = new JSONArray(content);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
        
        return jsonConfig;
	}
	
	public static Bitmap readBitmap(Context context, String fileName)
	{
		Bitmap bmp = null;
	    
        byte[] iconBytes = readBytes(context, fileName);
        if (iconBytes == null)
			return null;
		
		bmp = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
		// Marks the bitmap as 320 dpi, so drawing scales it to the screen density instead of
		// treating it as native pixels.
		bmp.setDensity(320);
		return bmp;
	}
	
	/**
	 * 获得当前的版本号
	 */
	public static String getVersionName(Context context)
	{
		String version = null;
		try
		{
			PackageManager pm = context.getPackageManager();
			// Any failure prints its trace and leaves the result null.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return version;
	}
	
/**
	 * 把 dp 转为 px
	 */
	public static float dpToPx(Resources resources, float dp)
	{
		float px = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
						resources.getDisplayMetrics());
		return px;
	}

	/**
	 * 把 px 转为 dp
	 */
	public static float pxToDp(Resources resources, float px)
	{
		DisplayMetrics dm = resources.getDisplayMetrics();
		// Inverse of dpToPx: with density 2.0, 30 px gives 15 dp.
		return px / dm.density;
	}
	
	public static float scaleFor320Dpi(Resources resources, float f)
	{
		DisplayMetrics dm = resources.getDisplayMetrics();

		// Scales a value authored for 320 dpi to the current screen: at 480 dpi, 100 becomes 150;
		// at 160 dpi, 50 becomes 25.
		return dm.densityDpi / 320.0F * f;
	}

	public static Bitmap copyWithBackground(
			Bitmap src, int background)
	{
		// The copy keeps the source size and config. It is filled with background before src is
		// drawn, so transparent pixels of src show that colour.
		Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				src.getConfig());
		bitmap.eraseColor(background);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, null);
		return bitmap;
	}

	public static Point getResourceSize(Resources resources, int resId)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the bounds are decoded, so outWidth and outHeight are filled without allocating
		// pixel memory.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, opts);
		float w = scaleFor320Dpi(resources, opts.outWidth);
		float h = scaleFor320Dpi(resources, opts.outHeight);
		// Both sizes go through scaleFor320Dpi and are truncated to ints.
		return new Point((int)w, (int)h);
	}
}
