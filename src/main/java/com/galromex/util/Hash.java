package com.galromex.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * Hash utilities. The hash algorithm name can be specified through
 * HASH_ALGORITHM and defaults to MD5. The algorithm must already be
 * registered; otherwise a NoSuchAlgorithmException is thrown, and
 * $JAVA_HOME/jre/lib/security/java.security may need updating to add
 * the algorithm specified, e.g. SHA-1.
 */
public class Hash 
{
    /**
     * Passed straight to MessageDigest.getInstance, which matches algorithm names regardless of
     * case, so "Md5" selects MD5. Changing it affects all later calls.
     */
    public static String HASH_ALGORITHM = "Md5";
    /**
     * Files are streamed through a 1 MiB buffer, so they are never loaded whole for hashing or
     * CRC.
     */
    public static int FILE_READ_BUFFER_SIZE = 1024*1024;
    
    /**
     * 获取字符串的Hash值，默认的算法采用的是MD5，其他算法必须已注册
     * 
     * @param strSrc 源字符串
     * @return Hash值的字节数组/null
     * @throws Exception
     */
    public static byte[] getHash(String strSrc) throws Exception
    {
        if (strSrc == null)
            return null;
        MessageDigest md = MessageDigest.getInstance(HASH_ALGORITHM);
        // getBytes() uses the platform default charset, so the same string can hash differently on
        // machines with different defaults.
        byte[] bt = strSrc.getBytes();
        md.update(bt);
        return md.digest();
    }

    /**
     * 获取字符串的Hash值并返回十六进制字符串，默认的算法采用的是MD5，其他算法必须已注册
     * 
     * @param strSrc 源字符串
     * @return 十六进制字符串
     * @throws Exception
     */
    public static String getHashString(String strSrc)  throws Exception
    {
        if (strSrc == null)
            return null;

        MessageDigest md = MessageDigest.getInstance(HASH_ALGORITHM);
        byte[] bt = strSrc.getBytes();
        md.update(bt);
        return bytes2Hex(md.digest()); //to HexString
    }
    
    /**
     * 给一个字节数组，返回散列后的十六进制字符串，默认的算法采用的是MD5，其他算法必须已注册
     * 
     * @param bData byte[] 待Hash的字节数组bData
     * @return String
     */
    public static String getHashString(byte[] bData) throws Exception
    {
        if (bData == null)
           return null;
        MessageDigest md = MessageDigest.getInstance(HASH_ALGORITHM);
        md.update(bData);
        return bytes2Hex(md.digest()); //to HexString
    }

    /**
     * 得到文件的Hash值，默认的算法采用的是MD5，其他算法必须已注册
     * 
     * @param file 待处理的文件
     * @return 返回十六进制字符串/null
     * @throws Exception
     */
    public static String getHashString(File file) throws Exception
    {
       if (file == null||!file.exists())
         return null;
       
       MessageDigest md = MessageDigest.getInstance(HASH_ALGORITHM);
       try (FileInputStream fis = new FileInputStream(file)) {
       byte[] buffer = new byte[FILE_READ_BUFFER_SIZE];
       int len = -1;
       // The loop ends when read returns -1 at end of stream; only the len bytes actually read are
       // fed to the digest.
       while((len = fis.read(buffer,0,FILE_READ_BUFFER_SIZE))>0)
           md.update(buffer,0,len);
       }
       return bytes2Hex(md.digest());
    }
    
    /**
     * 得到文件的CRC32值
     * @param file 待处理的文件
     * @return 返回十六进制字符串/null
     * @throws Exception
     */
    public static String getCRC32String(File file) throws Exception
    {
       if (file == null||!file.exists())
          return null;

       try (FileInputStream fis = new FileInputStream(file)) {
       byte[] buffer = new byte[FILE_READ_BUFFER_SIZE];
       CRC32 c = new CRC32();
       CheckedInputStream cis = new CheckedInputStream(fis,c);
       while (cis.read(buffer,0,FILE_READ_BUFFER_SIZE)>0) ;
       // toHexString drops leading zeros, so a CRC of 0x0000ABCD gives "abcd", which is shorter
       // than 8 digits.
       return Long.toHexString(c.getValue());
       }
    }

    /**
     * 字节数组转十六进制字符串
     * @param bts 字节数组
     * @return 十六进制字符串
     */
    private static String bytes2Hex(byte[] bts)
    {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++)
        {
            // & 0xFF maps a negative byte to 0..255, so (byte)-1 gives "ff", not "ffffffff".
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            // Single digits get a leading 0, so every byte yields exactly two characters.
            if (tmp.length() == 1)
            {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }
}
