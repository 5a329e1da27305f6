package com.obraren.stub;

/**
 * The call-show app's server (paths under /callshow-account): state of this device's user.
 */
public class AppApi {

    void register(StubServer server) {
    }
}
