package com.callarix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.UpdateDevInfoRequest;
import com.callarix.net.request.user.GetInviteUsersRequest;
import com.callarix.net.shortconn.socket.Session;
import com.callarix.net.shortconn.socket.Token;
import com.callarix.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import standin.World;

/** The short connection: its session, a reply that comes in pieces, a lapsed login. */
public class SessionTest extends AppTestBase {

    @Test
    public void aKnownSessionIsReusedAndAnUnknownOneShakesHandsAgain() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        register(app);
        assertEquals(1, server.handshakes());
        // the session, its key and the token lie in the app's own files, which other apps can't read
        for (Class<?> saved : new Class<?>[] {Session.class, Token.class}) {
            String dir = ReflectionHelpers.getStaticField(saved, "savePath");
            assertEquals("files", new File(dir).getParentFile().getName());
        }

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

    /** A slow link: the server's bytes reach the app a few at a time, so each reply takes several reads. */
    @Test
    public void aReplySplitAcrossReadsIsPutTogether() throws Exception {
        final AtomicInteger pieces = new AtomicInteger();
        final ServerSocket link = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        final int serverPort = server.shortPort();
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket app = link.accept();
                    Socket toServer = new Socket("127.0.0.1", serverPort);
                    pump(app.getInputStream(), toServer.getOutputStream(), 4096, null);
                    pump(toServer.getInputStream(), app.getOutputStream(), 7, pieces);
                }
            } catch (Exception closed) {
                // the test is over
            }
        });
        accept.setDaemon(true);
        accept.start();
        try {
            ServerConfig.shortcon_port = link.getLocalPort();
            register(RuntimeEnvironment.getApplication());
            assertEquals(1, server.handshakes());
            assertTrue("the replies came in " + pieces.get() + " pieces", pieces.get() > 4);
        } finally {
            link.close();
        }
    }

    /** Status 4 (the login check lapsed): the app logs in again with its saved token (110) and sends the request again. */
    @Test
    public void aLapsedLoginLogsInWithTheTokenAndReplaysTheRequest() throws Exception {
        World.User u = logIn(user("回访者"));
        server.expireToken(Profile.getToken());
        final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
        SollaNorApplication.getRequestQueue().add(new GetInviteUsersRequest(0, (s, r) -> statuses.add(s)));
        waitFor("the request's second answer", () -> statuses.size() == 2);
        assertEquals("[4, 0]", statuses.toString());
        assertEquals(u.id, Profile.getUserId(RuntimeEnvironment.getApplication()));
    }

    /** Device registration (101): the guid the server hands out is stored. */
    private static void register(final Context app) throws Exception {
        Profile.setGUID(app, -1);
        SollaNorApplication.getRequestQueue().add(new UpdateDevInfoRequest());
        waitFor("the device's guid", () -> Profile.getGUID(app) != -1);
    }

    /** Copies in, in pieces of at most the size with a pause after each (counted), until either side closes. */
    private static void pump(final InputStream in, final OutputStream out, final int size, final AtomicInteger pieces) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[size];
            try {
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    out.flush();
                    if (pieces != null) {
                        pieces.incrementAndGet();
                        Thread.sleep(15);
                    }
                }
                out.close();
            } catch (Exception closed) {
                // a side closed
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
