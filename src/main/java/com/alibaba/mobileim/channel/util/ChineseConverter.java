/*
 * Converts text one character at a time through a table loaded once from the ts.tab asset. The
 * first line of the table is read as consecutive pairs, and the first character of each pair maps
 * to the second. getInstance returns a single, lazily built instance whose constructor does the
 * loading, so the application from IMChannel must be available by the first call. Conversion the
 * other way always throws.
 */
package com.alibaba.mobileim.channel.util;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.exception.WXRuntimeException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChineseConverter
{
	private final static boolean DEBUG = false;
	private Map<Character, Character> charMap;
	private Map<Character, Character> reverseMap;

	public static ChineseConverter getInstance()
	{
		return TableHolder.INSTANCE;
	}

	/**
	 * conv 復體中文轉簡體中文
	 * 
	 * @param text
	 *            要轉換的字串
	 */
	public String convert(String text)
	{
		try
		{
			// Characters without an entry are copied unchanged; any exception, including one from
			// null text, is swallowed, and the input is returned as given.
			char[] charArray = new char[text.length()];
			for (int i = 0; i < text.length(); ++i)
			{
				charArray[i] = convertChar(text.charAt(i));
			}
			text = new String(charArray);
		}
		catch (Exception ex)
		{
		}
		return text;
	}

	/**
	 * reverse 中文簡體中文轉復體中文
	 * 
	 * @param text
	 *            要轉換的字元
	 */
	public String convertToTraditional(String text)
	{
		throw new WXRuntimeException("not support s2t convert");
	}

	private Character convertChar(char ch)
	{
		return charMap.get(Character.valueOf(ch)) == null ? Character.valueOf(ch) : charMap.get(Character.valueOf(ch));
	}

	private Character charToTraditional(char ch)
	{
		throw new WXRuntimeException("not support s2t convert");
	}

	private List<Character> loadConversionTable()
	{
		List<Character> tmp = readTableChars();
		// An odd count leaves a character without a partner; debug mode throws, otherwise the
		// table is emptied so that convert returns text unchanged.
		if (tmp.size() % 2 != 0)
		{
			if (IMChannel.DEBUG)
			{
				throw new RuntimeException("The conversion table may be damaged or not exists");
			}
			else
			{
				tmp = new ArrayList<Character>();
			}
		}

		return tmp;
	}

	/**
	 * 使用 ts.tab 作为简繁转换表
	 */
	private ChineseConverter()
	{
		List<Character> tmp = loadConversionTable();

		charMap = new HashMap<Character, Character>();
		reverseMap = new HashMap<Character, Character>();
		// A repeated first character keeps the mapping from its last pair.
		for (int i = 0; i < tmp.size(); i += 2)
		{
			charMap.put(tmp.get(i), tmp.get(i + 1));
		}
	}

	/**
	 * 将 ts.tab 简繁對照表轉換成List
	 */
	private List<Character> readTableChars()
	{
		List<Character> tmp = new ArrayList<Character>();
		try
		{
			// Only the first line is used, decoded with the platform default charset; a missing
			// asset or a read error leaves the list empty.
			InputStream inputStream = IMChannel.getApplication().getAssets().open("ts.tab");
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String table = reader.readLine();
			for (int i = 0; i < table.length(); ++i)
			{
				tmp.add(table.charAt(i));
			}
			reader.close();
		}
		catch (Exception ex)
		{
		}
		return tmp;
	}

	/**
	 * The JVM builds INSTANCE when this holder is first used, on the first getInstance call, and
	 * does so once even when calls run concurrently.
	 */
	private static class TableHolder
	{
		private static final ChineseConverter INSTANCE = new ChineseConverter();
	}
}
