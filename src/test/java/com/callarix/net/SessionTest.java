package com.callarix.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.UpdateDevInfoRequest;
import com.callarix.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The short connection's session: kept by the server across its restarts, made anew when the server doesn't know it. */
public class SessionTest extends AppTestBase {

    @Test
    public void aKnownSessionIsReusedAndAnUnknownOneShakesHandsAgain() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        register(app);
        assertEquals(1, server.handshakes());

        File state = server.stateDir;
        server.stop();
        serve(state);
        register(app);
        assertEquals(0, server.handshakes());

        server.stop();
        serve(Files.createTempDirectory("stand-in").toFile());
        register(app);
        assertEquals(1, server.handshakes());
    }

    /** Device registration (101): the guid the server hands out is stored. */
    private static void register(final Context app) throws Exception {
        Profile.setGUID(app, -1);
        SollaNorApplication.getRequestQueue().add(new UpdateDevInfoRequest());
        waitFor("the device's guid", () -> Profile.getGUID(app) != -1);
    }
}
