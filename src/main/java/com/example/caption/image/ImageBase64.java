/*
 * Turns a Bitmap into a single-line Base64 string. encodeBitmap compresses the image into an
 * in-memory byte stream with the given format and quality, then passes the bytes to Android's
 * Base64 with NO_WRAP, so the result has no line breaks. A static block also fills lookup tables
 * for the standard Base64 alphabet.
 */
package com.example.caption.image;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageBase64 {

    private static final char[] encodeTable = new char[0x40];
    /**
     * Indexed by ASCII code. Every entry starts as 0xff, and only the 64 alphabet characters get
     * their 6-bit values, for example 'a' maps to 26 and '0' to 52.
     */
    private static final byte[] decodeTable = new byte[0x80];

    static {
        // 建立查询表
        for (int i = 0; i < decodeTable.length; i++)
            decodeTable[i] = (byte) 0xff;

        for (int i = 'A'; i <= 'Z'; i++)
            decodeTable[i] = (byte) (i - 'A');

        for (int i = 'z'; i >= 'a'; i--)
            decodeTable[i] = (byte) (i - 'a' + 26);

        for (int i = '9'; i >= '0'; i--)
            decodeTable[i] = (byte) (i - '0' + 52);

        decodeTable['+'] = (byte) 62;
        decodeTable['/'] = (byte) 63;

        for (int i = 0; i <= 25; i++)
            encodeTable[i] = (char) ('A' + i);
        for (int i = 0, j = 26; j <= 51; i++, j++)
            encodeTable[j] = (char) ('a' + i);
        for (int i = 0, j = 52; j <= 61; i++, j++)
            encodeTable[j] = (char) ('0' + i);
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    public static String encodeBitmap (Bitmap bitmap, Bitmap.CompressFormat format, int quality){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }
}
