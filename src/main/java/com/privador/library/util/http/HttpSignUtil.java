/*
 * Builds the two signature headers sent with every request. getOldSign joins the timestamp to 32
 * random decimal digits. getNewSign sorts the parameters plus the URL into a key=value string and
 * Base64-encodes it. It hashes that with MD5 together with the timestamp into a hex-like string,
 * then RSA-encrypts the result through RSAUtils, with newlines stripped so it fits in a header.
 */
package com.privador.library.util.http;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

public class HttpSignUtil {

    public static String getNewSign(long currTime,String url, Map<String, String> map) {

        String en = toBase64String(toParamSore(url,map));

        return RSAUtils.INSTANCE.rsaEncode(getInterfaceSign(en, currTime)).replaceAll("\n", "");
    }

    public static String getOldSign(long currTime) {
        StringBuilder sb = new StringBuilder();
        SecureRandom r = new SecureRandom();
        for (int i = 1; i <= 32; i++) {
            sb.append(r.nextInt(10));
        }
        return currTime + "_" + sb;
    }


    /**
     * The URL joins the keys under globalHttpUrl before sorting. Example: url user/info with la=en
     * and ms=5 sorts to globalHttpUrl, la, ms and gives globalHttpUrl=user/info&la=en&ms=5. Keys
     * sort in String order, so uppercase comes before lowercase, and null or empty values are
     * dropped. A null map gives just globalHttpUrl=url.
     */
    private static String toParamSore(String url, Map<String, String> params) {
        StringBuilder str = new StringBuilder();
        final String KEY_URL = "globalHttpUrl";

        if (null != params) {

            Object[] keys_s = params.keySet().toArray();
            String[] keys = new String[keys_s.length + 1];
            for (int i = 0; i < keys_s.length; i++) {
                keys[i] = (String) keys_s[i];
            }

            keys[keys_s.length] = KEY_URL;

            Arrays.sort(keys);// 排序

            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                String val;

                // Any map key equal to globalHttpUrl ignoring case also takes the url value.
                if (key.compareToIgnoreCase(KEY_URL) == 0) {
                    val = url;
                } else {
                    val = params.get(key);
                }
                if (null == val || val.length() <= 0)
                    continue;
                str.append(key);
                str.append("=");
                str.append(val);
                str.append("&");
            }

            if (str.toString().endsWith("&")) {
                str.delete(str.length() - 1, str.length());
            }
        } else {
            str.append(KEY_URL);
            str.append("=");
            str.append(url);
        }
        return str.toString();
    }

    private static String toBase64String(String text) {
        try {
            // NO_WRAP keeps the output on one line; getBytes() uses the platform default charset.
            return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("Robin", "toBase64String error:" + text, e);
        }
        return null;
    }

    private static String toURLEncoded(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            String str = new String(text.getBytes(), "UTF-8");
            String encoded = URLEncoder.encode(str, "UTF-8");
            if (encoded.indexOf("+") > -1) {
                encoded = encoded.replaceAll("\\+", "%20");
            }
            return encoded;
        } catch (Exception e) {
            Log.e("Robin", "toURLEncoded error:" + text, e);
        }
        return null;
    }

    /**
     * Returns null for empty input. Otherwise the timestamp with the fixed suffix 902 is prefixed
     * to the Base64 text and MD5-hashed. The 16 digest bytes become 32 characters, giving timeStr_
     * followed by those 32.
     */
    private static String getInterfaceSign(String interfaceUrl, long currTime) {
        if (TextUtils.isEmpty(interfaceUrl)) {
            return null;
        }
        String timeStr = String.valueOf(currTime);

        String signTime = timeStr + "902";

        String signStr = signTime + interfaceUrl;

        byte[] bsSrc = signStr.getBytes();
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        messageDigest.update(bsSrc);

        byte[] bsDst = messageDigest.digest();
        // 以 signTime 的字符作为十六进制字母表
        char[] cs = signTime.toCharArray();
        // With a 13-digit millisecond time, signTime has 16 characters, one for each nibble value
        // 0 to 15, so each byte maps to two of them; byte 0x3A gives cs[3] then cs[10].
        char[] csDst = new char[bsDst.length * 2];
        try {
            int i = 0, j = 0;
            while (i < bsDst.length) {
                byte b = bsDst[i];
                // The >>> operator binds tighter than &, so this takes the high nibble of the byte
                // after it is widened to int.
                csDst[j++] = cs[b >>> 4 & 0xf];
                csDst[j++] = cs[b & 0xf];
                i++;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignore
        }
        String encryptionStr = new String(csDst);

        return timeStr + "_" + encryptionStr;
    }
}
