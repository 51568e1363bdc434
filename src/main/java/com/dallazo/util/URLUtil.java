/*
 * URL-encodes, with UTF-8 form encoding, only the text after the last "?", or after the last "/"
 * when there is no "?", and keeps the prefix unchanged.
 */
package com.dallazo.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * {@linkplain #encodeUrl(String)} 对URL中最后一个"?"或"/"之后的部分进行Encoding
 */
public class URLUtil {
	private static int validCharacterPosition;
	
	public static String encodeUrl(String url) {
		if(url.contains("?")){
			// For example, "a/b?x=1&y" gives position 4, so only "x=1&y" is encoded, as
			// "x%3D1%26y".
			validCharacterPosition = url.lastIndexOf("?")+1;
		}else if(url.contains("/")){
			validCharacterPosition = url.lastIndexOf("/")+1;
		}else{
			validCharacterPosition = 0;
		}
		String s = url.substring(validCharacterPosition);
		try {
			s = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
			// If the encoding fails, the input URL is returned unchanged.
			return url;
		}
		url = url.substring(0, validCharacterPosition)+ s;
		return url;
	}
	
}
