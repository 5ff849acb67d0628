package com.privador.library;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.privador.library.util.common.SharedPreUtils;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Field;

/** Starts the library on the test application as the app's start does. */
public final class LibraryTestEnv {

    /**
     * Private exponent of the request-signing key pair whose public key RSAUtils assembles (with
     * public_key_two); the server side decrypts newSign with it.
     */
    public static final String SIGN_KEY_PRIVATE_EXPONENT_HEX = "47149951c9c5e5ae5e229230edd22be72cf483169e78604bfbadc21c249ac6870cecfdeabfb1c21ddc8f60144e43d78a49962f22641daeb6614363c38ee53c49350218a298aa261e4e93954b739e8516b882e29ea14b4f2fce26ae40669b341515dbcd1bea8e471b685e6db05490606ddb1878b0b06208bf5a3ba5f91f4c0b28766bf086aad4ff6639bf626c327dcfb0a662096fc664b5e5edb76f0f031940dceb19677eb7785d0cfad7351b6c84c13257d4be2b3b63a54efeb2ffe3b5eb8db8dc01d709c63a3ccdc09a86c4d650a4611449ae5a9b169d98cc6ee5a0f0ead2d5cc29477ea9786b69b8c8dafc7e3ca92ae8f7c2eb790aa65de126956b08946791";

    private LibraryTestEnv() {
    }

    public static Application start(String baseUrl) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        MMKV.initialize(app);
        Field instance = SharedPreUtils.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        LibraryConfig.init(app, new LibraryConfig.Builder().setBaseUrl(baseUrl));
        LibraryConfig.headerVersion = "TEST-V1.0.0";
        return app;
    }
}
