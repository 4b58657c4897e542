// Stand-in for the app's servers (they can't be had here): one program on 127.0.0.1 serving the short
// connection, the long connection (pushes) and HTTP (pictures, pages, uploads, the DianPing API).
// Replies are computed from in-memory state built from the requests and a small seed file.
package standin;

import com.callarix.pb.SollanorProto.CSConnect;
import com.callarix.pb.SollanorMessage.MsgHeader;
import com.callarix.pb.SollanorMessage.SollanorMsg;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpServer;

import com.callarix.pb.SollanorProto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

public final class StandInServer {
    public final File stateDir;
    public final HttpServer http;
    public final World world = new World(this);
    private final ServerSocket shortSocket;
    private final ServerSocket longSocket;
    private final Properties sessions = new Properties();
    private final Map<Integer, Reply.Handler> handlers = new HashMap<Integer, Reply.Handler>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<String, Long>();
    private final Set<String> expired = ConcurrentHashMap.newKeySet();
    private final Map<Long, List<OutputStream>> pushTargets = new ConcurrentHashMap<Long, List<OutputStream>>();
    private final Map<String, ByteArrayOutputStream> uploads = new ConcurrentHashMap<String, ByteArrayOutputStream>();
    /** The URL of each session's last uploaded picture ("" when its MD5 was wrong), for the cmd 3 handler. */
    final Map<String, String> uploaded = new ConcurrentHashMap<String, String>();
    private final List<Socket> open = new CopyOnWriteArrayList<Socket>();
    private volatile boolean running = true;
    private final AtomicInteger handshakes = new AtomicInteger();
    private final Set<Integer> answered = ConcurrentHashMap.newKeySet();

    private StandInServer(File stateDir) throws IOException {
        this.stateDir = stateDir;
        stateDir.mkdirs();
        File saved = new File(stateDir, "sessions.properties");
        if (saved.exists()) {
            InputStream in = new FileInputStream(saved);
            sessions.load(in);
            in.close();
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        shortSocket = new ServerSocket(0, 50, loopback);
        longSocket = new ServerSocket(0, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
    }

    /** Starts every port on 127.0.0.1 (ports chosen by the system) with the seed's content. */
    public static StandInServer start(File stateDir) throws IOException {
        StandInServer server = new StandInServer(stateDir);
        Commands.registerAll(server);
        server.http.start();
        server.acceptLoop(server.shortSocket, false);
        server.acceptLoop(server.longSocket, true);
        return server;
    }

    public int shortPort() {
        return shortSocket.getLocalPort();
    }

    public int longPort() {
        return longSocket.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public String httpBase() {
        return "http://127.0.0.1:" + httpPort();
    }

    public void stop() {
        running = false;
        http.stop(0);
        for (ServerSocket s : new ServerSocket[] {shortSocket, longSocket}) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void handle(int cmdId, Reply.Handler handler) {
        handlers.put(cmdId, handler);
    }

    /** A new login token for the user. */
    public String newToken(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** How many sessions clients have opened with this server (cmd 1). */
    public int handshakes() {
        return handshakes.get();
    }

    /** Whether a command with this id has been answered. */
    public boolean answered(int cmdId) {
        return answered.contains(cmdId);
    }

    /** Whether the user has a live long connection (pushes reach them). */
    public boolean isOnline(long userId) {
        List<OutputStream> targets = pushTargets.get(userId);
        return targets != null && !targets.isEmpty();
    }

    /** The user a login token belongs to, or null. */
    public Long userOf(String token) {
        return tokens.get(token);
    }

    /** The login check lapses: the token's commands answer 4 until the token login (110) renews it. */
    public void expireToken(String token) {
        expired.add(token);
    }

    public void dropToken(String token) {
        tokens.remove(token);
    }

    /** Sends a command (e.g. 302, a user notification) on every live long connection of the user. */
    public void push(long userId, int cmdId, MessageLite body) {
        List<OutputStream> targets = pushTargets.get(userId);
        if (targets == null) {
            return;
        }
        for (OutputStream out : targets) {
            try {
                Wire.writeFrame(out, replyMsg(currentSession(out), MsgHeader.newBuilder().setCmdId(cmdId), body));
            } catch (Exception e) {
                targets.remove(out);
            }
        }
    }

    public static void log(String line) {
        System.out.println("[stand-in server] " + line);
    }

    private final Map<OutputStream, String> sessionOf = new ConcurrentHashMap<OutputStream, String>();

    private String currentSession(OutputStream out) {
        return sessionOf.get(out);
    }

    private void acceptLoop(final ServerSocket server, final boolean longConnection) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (running) {
                    try {
                        final Socket s = server.accept();
                        open.add(s);
                        Thread c = new Thread(new Runnable() {
                            public void run() {
                                serve(s, longConnection);
                            }
                        }, "stand-in connection");
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, longConnection ? "stand-in long" : "stand-in short");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket socket, boolean longConnection) {
        Long pushUser = null;
        OutputStream out = null;
        try {
            InputStream in = socket.getInputStream();
            out = socket.getOutputStream();
            byte[] frame;
            while ((frame = Wire.readFrame(in)) != null) {
                SollanorMsg msg = SollanorMsg.parseFrom(frame);
                if (!msg.hasSessionId()) {
                    Wire.writeFrame(out, handshake(msg));
                    continue;
                }
                String sid = msg.getSessionId();
                String key = sessions.getProperty(sid);
                if (key == null) {
                    // unknown session: a frame without session_id makes the client shake hands again (with a header:
                    // the client takes a frame for whole only when it is longer than the 3-byte head)
                    Wire.writeFrame(out, SollanorMsg.newBuilder()
                            .setDataHeader(MsgHeader.newBuilder().setCmdId(1).build().toByteString()).build().toByteArray());
                    continue;
                }
                MsgHeader header = MsgHeader.parseFrom(Wire.rc4(msg.getDataHeader().toByteArray(), key));
                byte[] body = null;
                if (msg.hasData()) {
                    body = Wire.rc4(msg.getData().toByteArray(), key);
                    if (header.getIsCompress() && body.length > 0) {
                        body = Wire.gunzip(body);
                    }
                }
                if (header.getCmdId() == 110) {
                    expired.remove(header.getToken());
                }
                Long userId = header.hasToken() && !expired.contains(header.getToken()) ? tokens.get(header.getToken()) : null;
                if (longConnection) {
                    sessionOf.put(out, sid);
                    if (userId != null && !userId.equals(pushUser)) {
                        pushUser = userId;
                        List<OutputStream> list = pushTargets.get(userId);
                        if (list == null) {
                            list = new CopyOnWriteArrayList<OutputStream>();
                            pushTargets.put(userId, list);
                        }
                        list.add(out);
                    }
                }
                if (header.getCmdId() == 3 && !uploadChunk(sid, body)) {
                    continue; // picture chunks before the last one get no reply
                }
                Wire.writeFrame(out, answer(sid, header, header.getCmdId() == 3 ? uploaded.remove(sid).getBytes() : body, userId));
            }
        } catch (Exception e) {
            if (running) {
                log("connection closed: " + e);
            }
        } finally {
            if (pushUser != null && out != null) {
                pushTargets.get(pushUser).remove(out);
            }
            open.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private byte[] handshake(SollanorMsg msg) throws Exception {
        handshakes.incrementAndGet();
        CSConnect connect = CSConnect.parseFrom(msg.getData());
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey());
        String key = new String(rsa.doFinal(connect.getTempk().toByteArray()));
        String sid = UUID.randomUUID().toString();
        synchronized (sessions) {
            sessions.setProperty(sid, key);
            OutputStream file = new FileOutputStream(new File(stateDir, "sessions.properties"));
            sessions.store(file, "stand-in sessions: id = RC4 key");
            file.close();
        }
        return replyMsg(sid, MsgHeader.newBuilder().setCmdId(1).setSeqNo(1), null);
    }

    private byte[] answer(String sid, MsgHeader header, byte[] body, Long userId) throws Exception {
        Reply.Handler handler = handlers.get(header.getCmdId());
        Reply reply;
        if (handler == null) {
            log("no handler for cmd " + header.getCmdId());
            reply = Reply.status(1);
        } else {
            try {
                reply = handler.handle(new Call(header, body, userId));
            } catch (Reply.Status s) {
                reply = Reply.status(s.result);
            }
        }
        answered.add(header.getCmdId());
        MsgHeader.Builder out = MsgHeader.newBuilder().setCmdId(header.getCmdId()).setSeqNo(header.getSeqNo())
                .setResult(reply.result);
        if (reply.userId != null) {
            out.setUserId(reply.userId).setToken(reply.token);
        }
        return replyMsg(sid, out, reply.body);
    }

    private byte[] replyMsg(String sid, MsgHeader.Builder header, MessageLite body) throws IOException {
        String key = sessions.getProperty(sid);
        byte[] data = body == null ? null : body.toByteArray();
        if (data != null && data.length > 512) {
            data = Wire.gzip(data);
            header.setIsCompress(true);
        }
        SollanorMsg.Builder msg = SollanorMsg.newBuilder().setSessionId(sid)
                .setDataHeader(ByteString.copyFrom(Wire.rc4(header.build().toByteArray(), key)));
        if (data != null) {
            msg.setData(ByteString.copyFrom(Wire.rc4(data, key)));
        }
        return msg.build().toByteArray();
    }

    /** Collects picture chunks (cmd 3); the last one gets the one reply, with the stored picture's URL. */
    private boolean uploadChunk(String sid, byte[] body) throws Exception {
        SollanorProto.CSUploadPic chunk = SollanorProto.CSUploadPic.parseFrom(body);
        ByteArrayOutputStream picture = uploads.get(sid);
        if (picture == null) {
            picture = new ByteArrayOutputStream();
            uploads.put(sid, picture);
        }
        if (chunk.getOffset() == picture.size()) {
            chunk.getPicData().writeTo(picture);
        }
        if (!chunk.getFinish()) {
            return false;
        }
        uploads.remove(sid);
        byte[] data = picture.toByteArray();
        boolean intact = !chunk.hasMd5Binary()
                || MessageDigest.isEqual(MessageDigest.getInstance("MD5").digest(data), chunk.getMd5Binary().toByteArray());
        uploaded.put(sid, intact ? saveFile("picture.jpg", data) : "");
        return true;
    }

    static PrivateKey privateKey() throws Exception {
        byte[] der = Base64.getMimeDecoder().decode(Keys.PRIVATE_PKCS8);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    /** Saves an uploaded file and answers its URL on the HTTP port. */
    public String saveFile(String name, byte[] data) throws IOException {
        File dir = new File(stateDir, "files");
        dir.mkdirs();
        String safe = UUID.randomUUID().toString().substring(0, 8) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        OutputStream file = new FileOutputStream(new File(dir, safe));
        file.write(data);
        file.close();
        return httpBase() + "/files/" + safe;
    }
}
