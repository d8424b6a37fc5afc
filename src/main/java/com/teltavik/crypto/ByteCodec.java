/*
 * Thin static wrappers over android.util.Base64 with DEFAULT flags, which insert line breaks into
 * long encoded output.
 */
package com.teltavik.crypto;

import android.util.Base64;

/**
 * Text form of the cipher bytes (Base64).
 */
public class ByteCodec {

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
