package com.obraren.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import static com.obraren.stub.StubServer.ok;
import static com.obraren.stub.StubServer.read;

/**
 * Server stand-in, the content sdk's part (paths under /commerce_content_service): the config of each content
 * position (stubs/data/content_positions.json) and the platform key config
 * (stubs/data/content_keys.json), which goes out RSA-encrypted with {@link #PUBLIC_KEY}.
 */
public class ContentApi {
    static final String SERVICE = "/commerce_content_service";

    /**
     * The public half (X.509, base64) of the RSA key pair made for this project; the app's
     * content_rsa_private_key setting (res/values/config.xml) holds the private half.
     */
    static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCJAU7nA2xYkS9Sd/8rH4H+nK9hkLX9zFHu77EJ7JTZw8v5DE/LUUcdwfLT0gF//+CFfvPMjw8yz5NZFOKPzk1lQwVexma3BT9uogpyFvYun1T6MABFKxvevG/PeAqiytdmha0w5jl1ezZJfsMjZT1FTA7zqXwDHYUwlOMglKO9SQIDAQAB";

    void register(StubServer server) {
        server.route(SERVICE + "/api/content/config/source", request -> {
            String position = request.json().getString("position");
            JSONObject positions = JSON.parseObject(read("content_positions.json"));
            JSONObject config = position == null ? null : positions.getJSONObject(position);
            if (config == null) {
                throw new StubServer.Fail(404, "unknown content position: " + position);
            }
            return ok(config);
        });
        server.route(SERVICE + "/api/content/config/contentGlobalConfig", request -> {
            JSONObject data = new JSONObject();
            data.put("appIdConfig", encrypt(read("content_keys.json")));
            return ok(data);
        });
    }

    /** RSA (PKCS#1 v1.5) in blocks of at most key size - 11 bytes, base64. */
    static String encrypt(String text) throws Exception {
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        int block = key.getModulus().bitLength() / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < plain.length; offset += block) {
            out.write(cipher.doFinal(plain, offset, Math.min(block, plain.length - offset)));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
