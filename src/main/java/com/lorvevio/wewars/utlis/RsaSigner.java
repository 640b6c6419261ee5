/*
 * Signs the UTF-8 bytes of a string with SHA1withRSA, using a private key given as Base64 PKCS#8
 * text, and returns the signature Base64-encoded. Any failure, from key decoding through signing,
 * is caught and leaves the result null.
 */
package com.lorvevio.wewars.utlis;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA签名类
 * 基于jdk实现
 */
public class RsaSigner {

	/**
	 * 加密算法RSA
	 */
	private static final String KEY_ALGORITHM = "RSA";

	/**
	 * 签名算法
	 */
	private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

	/**
	 * 获取编码字符
	 */
	private static final String CHARSET = "UTF-8";

	/**
	 * RSA签名
	 * @param content 待签名数据
	 * @param privateKey Base64编码的PKCS8私钥
	 * @return 签名值，失败时为null
	 */
	public static String sign(String content, String privateKey){

		String signature = null;
		try
		{
        	PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64Codec.decode(privateKey));
			KeyFactory keyf = KeyFactory.getInstance(KEY_ALGORITHM);
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

        	java.security.Signature signet = java.security.Signature.getInstance(SIGNATURE_ALGORITHM);

	        // initSign must come before update. The bytes passed to update are exactly what a
	        // verifier must hash.
	        signet.initSign(priKey);
	        signet.update(content.getBytes(CHARSET));
	
	        byte[] signed = signet.sign(); //对信息的数字签名  
	    	signature = Base64Codec.encode(signed);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return signature;
    }
}
