package com.draletro.core.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the union and log-upload requests (SignatureMethod HMAC-SHA1):
 * <pre>
 * query        = the parameters sorted by name, name=value each percent-encoded, joined by &amp;
 * stringToSign = "POST&amp;" + encode(path) + "&amp;" + encode(query) + "&amp;" + md5(body)
 * Signature    = Base64(HMAC-SHA1(secret + "&amp;", stringToSign))
 * </pre>
 * and returns query + "&amp;Signature=" + encode(Signature).
 */
public class SignUtils {

    public static String buildSignedQuery(Map<String, String> params, String body, String secret, String path)
            throws Exception {
        String query = canonicalQuery(params);
        // The md5 hex is appended as is; its digits need no encoding.
        String stringToSign = "POST&" + percentEncode(path) + "&" + percentEncode(query) + "&" + md5(body);
        // A null secret signs with the key "&" alone, the same as an empty secret.
        String signature = hmacSha1(secret == null ? "&" : secret + "&", stringToSign);
        return query + "&Signature=" + percentEncode(signature);
    }

    static String canonicalQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders names by String order, case-sensitive, so "B" comes before "a".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is encoded as empty, giving "name=".
            sb.append(percentEncode(entry.getKey())).append('=').append(percentEncode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * RFC 3986 encoding: space as %20, '*' as %2A, '~' left as is.
     */
    static String percentEncode(String value) throws UnsupportedEncodingException {
        if (value == null) {
            return "";
        }
        // URLEncoder does form encoding; the replacements turn it into RFC 3986: "a b*~" becomes
        // "a%20b%2A~".
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    static String hmacSha1(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] raw = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the signature free of line breaks, which would otherwise end up in the
        // encoded query.
        return Base64.encodeToString(raw, Base64.NO_WRAP);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text; a null text counts as empty.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return ByteUtils.toHexString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
