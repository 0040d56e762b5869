package com.galromex.util;

import javax.crypto.spec.SecretKeySpec;

/**
 * AES in ECB mode over 16-byte blocks, with the key size given at construction (in bits). As
 * with DES, the data is zero-padded to a whole block and Encrypt trims the padding.
 */
public class AES {
	public static final int Bits128 = 128;

	private final int keyBytes;

	public AES(int keySize) {
		keyBytes = keySize / 8;
	}

	public byte[] Cipher(byte[] input, byte[] key) throws Exception {
		return run(javax.crypto.Cipher.ENCRYPT_MODE, input, key);
	}

	public byte[] InvCipher(byte[] input, byte[] key) throws Exception {
		return run(javax.crypto.Cipher.DECRYPT_MODE, input, key);
	}

	private byte[] run(int mode, byte[] input, byte[] key) throws Exception {
		byte[] bKey = new byte[keyBytes];
		System.arraycopy(key, 0, bKey, 0, Math.min(keyBytes, key.length));
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(bKey, "AES"));
		return cipher.doFinal(DES.pad(input, 16));
	}
}
