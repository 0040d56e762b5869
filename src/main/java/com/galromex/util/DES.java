package com.galromex.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES in ECB mode over 8-byte blocks. The data is padded with zero bytes to a whole block, so
 * the result is as long as the padded source: Encrypt keeps the lengths in its own header and
 * trims the padding itself. The key is the first 8 bytes of the key text, zero-padded.
 */
public class DES {

	public static byte[] DES_Encode(byte[] data, String key) throws Exception {
		return run(Cipher.ENCRYPT_MODE, pad(data, 8), key);
	}

	public static byte[] DES_Decode(byte[] data, String key) throws Exception {
		return run(Cipher.DECRYPT_MODE, pad(data, 8), key);
	}

	private static byte[] run(int mode, byte[] data, String key) throws Exception {
		byte[] bKey = new byte[8];
		byte[] src = key.getBytes("UTF-8");
		System.arraycopy(src, 0, bKey, 0, Math.min(8, src.length));
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bKey)));
		return cipher.doFinal(data);
	}

	static byte[] pad(byte[] data, int block) {
		int len = (data.length + block - 1) / block * block;
		byte[] out = new byte[len];
		System.arraycopy(data, 0, out, 0, data.length);
		return out;
	}
}
