/*
 * Scrambles bytes by moving each of their eight bits to another position, following the EN_KEY and
 * DE_KEY tables. The single-byte Encryption and Decryption do the work; every other overload
 * applies them byte by byte. Strings are encrypted from their UTF-8 bytes into one char per byte,
 * and decrypted back to bytes before UTF-8 decoding.
 */
package com.xs.portfolio.util;

import java.io.UnsupportedEncodingException;

/**
 *
 * 描述 : 加密解密 .
 */
public class CipherTool {
	//位置换表（占位值，需配置实际的置换表，DE_KEY须为EN_KEY的逆置换）
	public static int[] EN_KEY = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
	public static int[] DE_KEY = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
	
	private byte[] source;
	public byte[] destion;
	
	public CipherTool(byte[] src){
		this.source=src;
		this.destion=null;
	}
	
	/**解密*/
	public static byte Decryption(byte nSrc) {
		byte nDst = 0;
		// Output bit i is set exactly when input bit DE_KEY[i] is set; Encryption does the same
		// with EN_KEY.
		for (int i = 0; i < 8; i++) {
			byte nBit = (byte) (1 << DE_KEY[i]);
			if ((nSrc & nBit) != 0) {
				nDst |= 1 << i;
			}
		}
		return nDst;
	}
	/**加密*/
	public static byte Encryption(byte nSrc) {
		byte nDst = 0;
		for (int i = 0; i < 8; i++) {
			byte nBit = (byte) (1 << EN_KEY[i]);
			if ((nSrc & nBit) != 0) {
				nDst |= 1 << i;
			}
		}
		return nDst;
	}
	 
	public static byte[] Decryption(byte[] src){
		byte[] dst=new byte[src.length];
		for (int i = 0; i < src.length; i++) {
			dst[i]=Decryption(src[i]);
		}
		return dst;
		
	}
	
	public static byte[] Decryption(byte[] src,int start,int length){
		byte[] dst=null;
		// An out-of-range slice returns null instead of throwing; a length of 0 gives an empty
		// array.
		if(start < 0 || length < 0 || (start+length) > src.length){
			return null;
		}
		dst=new byte[length];
		for (int i = 0; i < length; i++) {
			dst[i]=Decryption(src[start+i]);
		}
		return dst;
		
	}
	
	public static byte[] Encryption(byte[] src){
		byte[] dst=new byte[src.length];
		for (int i = 0; i < src.length; i++) {
			dst[i]=Encryption(src[i]);
		}
		return dst;
	}
	
	/**
	 * 把字符串加密
	 * @param source 待加密的字符串
	 */
	public static String Encryption(String source) throws UnsupportedEncodingException{
		// Blank input, including whitespace only, gives "" rather than encrypted spaces.
		if(source.trim().equals("")){
			return "";
		}
		byte[] src=source.getBytes("UTF-8");
		byte dst;
		StringBuilder sbb=new StringBuilder();
		for (int i = 0; i < src.length; i++) {
			dst=Encryption(src[i]);	
			// A negative byte widens to a char above 0xFF here; Decryption(String) casts each char
			// back to byte, keeping the low eight bits, so the byte is recovered.
			sbb.append((char)dst);
		}
		return sbb.toString();
	}
	
	/**
	 * 把字符串解密
	 * @param source 待解密的字符串
	 */
	public static String Decryption(String source) throws UnsupportedEncodingException{
		if(source.trim().equals("")){
			return "";
		}
		byte[] dst=new byte[source.length()];
		for (int i = 0; i < dst.length; i++) {
			dst[i]=Decryption(Byte.valueOf((byte)source.charAt(i)).byteValue());
		}
		return new String(dst,"UTF-8");
	}
	
	public static void main(String[] args) throws Exception {
		byte src=-124,dst;
		dst=Encryption(src);
		System.out.println(dst);
		src=Decryption(dst);
		System.out.println(src);
	}
}
