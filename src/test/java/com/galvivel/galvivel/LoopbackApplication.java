package com.galvivel.galvivel;

import com.galvivel.galvivel.user_interface.VBaseApplication;

/**
 * The app under test (robolectric.properties): the same application, pointed at the server
 * replacement on loopback before it starts, as the start command and the tests need.
 */
public class LoopbackApplication extends VBaseApplication {
    @Override
    public void onCreate() {
        Loopback.server();
        super.onCreate();
    }
}
