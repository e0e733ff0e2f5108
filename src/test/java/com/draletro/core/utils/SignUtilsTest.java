package com.draletro.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The signed query of the union requests: sorted, RFC 3986 encoded, HMAC-SHA1 over method, path,
 * query and body digest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignUtilsTest {

    private static Map<String, String> params() {
        Map<String, String> params = new LinkedHashMap<>();
        // Inserted out of order, so the expected query shows sorting by key rather than insertion
        // order.
        params.put("Timestamp", "1700000000000");
        // A space, '*' and '~' are where URLEncoder differs from RFC 3986: they must come out as
        // %20, %2A and an unescaped '~'.
        params.put("AccessKey", "ak 1*~");
        params.put("Format", "JSON");
        return params;
    }

    @Test
    public void queryIsSortedEncodedAndSigned() throws Exception {
        String signed = SignUtils.buildSignedQuery(params(), "{\"uuid\":1}", "secret", "/v3/union/apply");

        String query = "AccessKey=ak%201%2A~&Format=JSON&Timestamp=1700000000000";
        assertTrue(signed.startsWith(query + "&Signature="));

        // The already encoded query is encoded again, so each '%' becomes %25; the path is encoded
        // too and the body's MD5 is appended last.
        String stringToSign = "POST&%2Fv3%2Funion%2Fapply&" + java.net.URLEncoder.encode(query, "UTF-8")
                .replace("+", "%20").replace("*", "%2A").replace("%7E", "~") + "&" + SignUtils.md5("{\"uuid\":1}");
        Mac mac = Mac.getInstance("HmacSHA1");
        // The HMAC key is the secret followed by '&'.
        mac.init(new SecretKeySpec("secret&".getBytes("UTF-8"), "HmacSHA1"));
        String expected = android.util.Base64.encodeToString(mac.doFinal(stringToSign.getBytes("UTF-8")),
                android.util.Base64.NO_WRAP);
        // 11 is the length of "&Signature=". The Base64 signature is percent-encoded because it
        // can contain '+', '/' and '='.
        assertEquals(SignUtils.percentEncode(expected), signed.substring(signed.indexOf("&Signature=") + 11));
    }

    @Test
    public void md5IsLowerHexAndNullIsEmpty() {
        // null is hashed like empty input instead of throwing; digests are lowercase hex.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SignUtils.md5(null));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtils.md5("abc"));
    }
}
