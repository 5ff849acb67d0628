/*
 * Runs ApiRealCall against an HttpServer on loopback. The server records the sign, newSign and
 * version headers and the URL-decoded form fields of the last request, and answers each request
 * with the next queued JSON envelope. One test checks the outgoing form and headers and that
 * newSign decrypts to the sign HttpSignUtil computes for the received fields. The other checks how
 * failing envelopes become HttpErrorException. setUp must start the server before the library so
 * the base URL carries the real port.
 */
package com.privador.library.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.privador.library.LibraryTestEnv;
import com.privador.library.util.http.basebean.HttpResult;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ApiRealCall against a server on loopback: signed form posts out, the envelope unwrapped in. */
@RunWith(RobolectricTestRunner.class)
public class ApiRealCallTest {

    /**
     * Public fields let the JSON parser fill name and level from the envelope's obj.
     */
    public static class UserBean {
        public String name;
        public int level;
    }

    private HttpServer server;
    /**
     * One reply per request, first in first out; remove() throws if a request arrives with nothing
     * queued.
     */
    private final Queue<String> replies = new ArrayDeque<>();
    private final Map<String, String> lastHeaders = new HashMap<>();
    /**
     * A TreeMap keeps the received fields sorted by name, so the map passed to toParamSore has a
     * fixed order whatever order the fields arrived in.
     */
    private final Map<String, String> lastForm = new TreeMap<>();
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getFirst gives null for a header that was not sent, and that null is stored.
            for (String name : new String[]{"sign", "newSign", "version"}) {
                lastHeaders.put(name, exchange.getRequestHeaders().getFirst(name));
            }
            lastForm.clear();
            String body = read(exchange.getRequestBody());
            // Each pair is split on its first '=' only, so an '=' inside a value survives; a bare
            // key is stored with "", and an empty body yields one "" to "" entry.
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                lastForm.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
            }
            // The reply length is sent as a fixed Content-Length before the body is written.
            byte[] reply = replies.remove().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        LibraryTestEnv.start(baseUrl);
        // Trampoline runs main-thread work on the calling thread, so blockingFirst receives its
        // result on the test thread without an Android looper.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Resets the scheduler handler so later tests see the normal main-thread scheduler.
        RxAndroidPlugins.reset();
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    @Test
    public void signedPostParsesObj() throws Exception {
        replies.add("{\"code\":200,\"subCode\":1,\"msg\":\"\",\"obj\":{\"name\":\"Mia\",\"level\":7},\"ms\":1,\"requestId\":\"r1\"}");
        Map<String, String> params = new HashMap<>();
        params.put("userId", "42");

        UserBean user = new ApiRealCall().reqPost("user/info", params, UserBean.class).blockingFirst();

        assertEquals("Mia", user.name);
        assertEquals(7, user.level);
        assertEquals("42", lastForm.get("userId"));
        // la and ms are added by the call itself, beside the caller's userId.
        assertTrue(lastForm.containsKey("la") && lastForm.containsKey("ms"));
        assertEquals("TEST-V1.0.0", lastHeaders.get("version"));
        String sign = lastHeaders.get("sign");
        // Thirteen digits, an underscore and thirty-two digits; the first thirteen are read below
        // as the time the sign was made.
        assertTrue(sign, sign.matches("\\d{13}_\\d{32}"));
        // newSign is the RSA-encrypted sign of the fields that arrived, made at the sign's time
        String time = sign.substring(0, 13);
        assertEquals(expectedInterfaceSign("user/info", lastForm, Long.parseLong(time)), decrypt(lastHeaders.get("newSign")));
    }

    @Test
    public void failuresBecomeHttpErrorException() {
        // Code 422 is expected to map to CODE_TOKEN_ERROR.
        replies.add("{\"code\":422,\"subCode\":0,\"msg\":\"token\",\"obj\":null}");
        HttpErrorException tokenError = error(() -> new ApiRealCall().reqPost("user/info", new HashMap<>(), UserBean.class).blockingFirst());
        assertEquals(HttpCode.Code.CODE_TOKEN_ERROR, tokenError.getCode());

        // Code 200 with subCode 5 still fails: the exception is expected to carry 5 as code and
        // subCode, msg as message, and obj, read back through String.valueOf as JSON with need =
        // 30.
        replies.add("{\"code\":200,\"subCode\":5,\"msg\":\"balance too low\",\"obj\":{\"need\":30}}");
        HttpErrorException subError = error(() -> new ApiRealCall().reqPost("gift/send", new HashMap<>(), UserBean.class).blockingFirst());
        assertEquals(5, subError.getCode());
        assertEquals(5, subError.getSubCode());
        assertEquals("balance too low", subError.getMessage());
        assertEquals(30, JSONObject.parseObject(String.valueOf(subError.getObject())).getIntValue("need"));

        // the subcode call hands code 200 envelopes to the caller, other codes fail with subCode
        replies.add("{\"code\":200,\"subCode\":3,\"msg\":\"\",\"obj\":\"x\"}");
        HttpResult<String> envelope = new ApiRealCall().reqPostSubcode("room/enter", new HashMap<>()).blockingFirst();
        assertEquals(3, envelope.subCode);
        replies.add("{\"code\":500,\"subCode\":9,\"msg\":\"busy\",\"obj\":null}");
        // For a non-200 code the subcode call is expected to fail with the subCode, 9, as the
        // exception's code.
        HttpErrorException serverError = error(() -> new ApiRealCall().reqPostSubcode("room/enter", new HashMap<>()).blockingFirst());
        assertEquals(9, serverError.getCode());
    }

    /**
     * HttpErrorException can be caught around a Runnable only because it is unchecked, and
     * blockingFirst rethrows such errors unchanged. fail throws, so the null return is never
     * reached.
     */
    private static HttpErrorException error(Runnable call) {
        try {
            call.run();
        } catch (HttpErrorException e) {
            return e;
        }
        fail("expected HttpErrorException");
        return null;
    }

    /** The plain sign HttpSignUtil makes for these fields, through its own steps. */
    private static String expectedInterfaceSign(String url, Map<String, String> form, long time) throws Exception {
        // These are static methods, hence the null receivers below; the sign is built as
        // toParamSore, then toBase64String, then getInterfaceSign with the time.
        Method paramSore = HttpSignUtil.class.getDeclaredMethod("toParamSore", String.class, Map.class);
        Method base64 = HttpSignUtil.class.getDeclaredMethod("toBase64String", String.class);
        Method interfaceSign = HttpSignUtil.class.getDeclaredMethod("getInterfaceSign", String.class, long.class);
        paramSore.setAccessible(true);
        base64.setAccessible(true);
        interfaceSign.setAccessible(true);
        String encoded = (String) base64.invoke(null, paramSore.invoke(null, url, form));
        return (String) interfaceSign.invoke(null, encoded, time);
    }

    private static String decrypt(String newSign) throws Exception {
        // getPublicKey returns a Base64 X.509 key; only its modulus is used, paired with the
        // test's private exponent to build the matching private key.
        Method getPublicKey = RSAUtils.class.getDeclaredMethod("getPublicKey");
        getPublicKey.setAccessible(true);
        byte[] der = Base64.decode((String) getPublicKey.invoke(RSAUtils.INSTANCE), Base64.NO_WRAP);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        RSAPublicKey publicKey = (RSAPublicKey) factory.generatePublic(new X509EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // With PKCS#1 padding, doFinal succeeds only if newSign was encrypted under the matching
        // public key and padding.
        cipher.init(Cipher.DECRYPT_MODE, factory.generatePrivate(new RSAPrivateKeySpec(publicKey.getModulus(),
                new BigInteger(LibraryTestEnv.SIGN_KEY_PRIVATE_EXPONENT_HEX, 16))));
        // newSign is decoded with DEFAULT, which tolerates line breaks, while the key above is
        // decoded with NO_WRAP.
        return new String(cipher.doFinal(Base64.decode(newSign, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
