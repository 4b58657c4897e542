/*
 * Sends request packets over a persistent socket held by a SocketStub and returns the parsed
 * SollanorMsg replies, creating a shared session first when none is valid. performSocketPacket
 * connects if needed, has createSession send the session message under the session lock, and then
 * has performPacketInner build and send the request. Both paths go through performPacket, which
 * frames the bytes, writes them and polls reads until a complete packet arrives or the read
 * timeout passes. The object from Session.getSession() is the lock for all session state, and
 * connect lets one thread dial while other callers wait on mConnectLock.
 */
package com.callarix.net.shortconn.socket;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.callarix.app.SollaNorApplication;
import com.callarix.net.ServerConfig;
import com.callarix.net.exception.ConnectTimeoutException;
import com.callarix.net.exception.HostnameResolutionException;
import com.callarix.net.exception.ServerSocketClosedException;
import com.callarix.net.exception.SessionExpiryException;
import com.callarix.net.exception.SocketSoTimeout;
import com.callarix.net.shortconn.SollaNorLog;
import com.callarix.net.util.ByteBufferList;
import com.callarix.net.util.NetworkTypeUtil;
import com.callarix.net.util.RandomUtil;
import com.callarix.net.util.SollaNorMsgUtil;
import com.callarix.pb.SollanorMessage;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

public class SocketClient {

    public static final String TAG = "SocketClient";

    /**
     * Milliseconds slept between read polls in performPacket.
     */
    private static final int DELTA_TIME = 5;

    /**
     * Read timeout in milliseconds (30000) used by performPacket until setSoTimeout changes it.
     */
    private static final int DEFAULT_TIMEOUT = 30 * 1000;

    /**
     * Static, so it is built once, from the mClientVersionCode current at the first createSession
     * call, and then reused by every SocketClient.
     */
    private static SollanorMessage.SollanorMsg mConnMsg = null;

    private Session session;

    /**
     * Client version put into the session message; 0 means not yet known, and getSessionId then
     * falls back to the package versionCode.
     */
    private int mClientVersionCode;

    private int mSoTimeout;

    private final SocketStub mStub;

    /**
     * True while one thread is inside mStub.connect, so other callers of connect wait instead of
     * dialing too.
     */
    private AtomicBoolean connecting;

    private Object mConnectLock;

    /**
     * Returns the installed package's versionCode, or 0 if the lookup throws.
     */
    private static int getVersionCode(Context context) {
        int verCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            verCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    public SocketClient() {
        // This object is the monitor for every session-state check and change in this class.
        session = Session.getSession();
        mClientVersionCode = 0;
        mSoTimeout = DEFAULT_TIMEOUT;
        connecting = new AtomicBoolean(false);
        mConnectLock = new Object();
        mStub = new SocketStub();
    }

    /**
     * The order matters: createSession needs a connected socket, and the request needs a valid
     * session because its reply must carry a session id. The packet header's client version is
     * copied only when a new session has to be created.
     */
    public SollanorMessage.SollanorMsg performSocketPacket(SocketPacket socketPacket) throws ConnectTimeoutException, HostnameResolutionException, IOException, SessionExpiryException {
        if(!mStub.isConnected())
            connect(socketPacket.uri, socketPacket.port);
        if(!isSessionValid()) {
            mClientVersionCode = socketPacket.msgHeader.getClientver();
            createSession();
        }
        return performPacketInner(socketPacket);
    }

    /**
     * Returns true whether or not a connection was open.
     */
    public boolean disconnect() {
        if(null != mStub && mStub.isConnected())
            mStub.disconnect();
        return true;
    }

    public boolean isSessionValid() {
        synchronized(session) {
            return session.isValid();
        }
    }

    public boolean isConnected() {
        return null != mStub && mStub.isConnected();
    }

    /**
     * The first caller, for whom getAndSet returns false, dials; any failure is held and rethrown
     * only after connecting is cleared and waiters are woken, so waiters are not left blocked.
     * Exceptions other than the three IO types are wrapped in IOException. A caller arriving
     * during a dial waits, then throws ConnectTimeoutException if the stub is still not connected,
     * whatever the dialing thread's real failure was.
     */
    public void connect(String uri, int port) throws ConnectTimeoutException, HostnameResolutionException, IOException {
        if(!connecting.getAndSet(true)) {
            Exception exception = null;
            try {
                mStub.connect(uri, port);
            } catch (ConnectTimeoutException e) {
                exception = e;
            } catch (HostnameResolutionException e) {
                exception = e;
            } catch (IOException e) {
                exception = e;
            } catch (Exception e) {
                exception = new IOException(e);
            }
            synchronized(mConnectLock) {
                connecting.set(false);
                // Wake waiting callers on failure too; they check the connection state themselves
                mConnectLock.notifyAll();
                if (null != exception) {
                    if (exception instanceof ConnectTimeoutException) throw (ConnectTimeoutException) exception;
                    else if(exception instanceof HostnameResolutionException) throw (HostnameResolutionException) exception;
                    else throw (IOException) exception;
                }
            }
        } else {
            synchronized(mConnectLock) {
                try {
                    while (connecting.get()) mConnectLock.wait();
                } catch (InterruptedException e) {
                }
            }
            if (!mStub.isConnected()) throw new ConnectTimeoutException("socket connect timeout!");
        }
    }

    public int getSoTimeout(){
        return mSoTimeout;
    }

    public void setSoTimeout(int soTimeout){
        mSoTimeout = soTimeout;
    }

    /**
     * The connect timeout is kept in the stub, unlike the read timeout held in mSoTimeout.
     */
    public int getConnectTimeout(){
        return mStub.getTimeout();
    }

    public void setConnectTimeout(int timeout){
        mStub.setTimeout(timeout);
    }

    /**
     * Returns the stored session value while it is valid; otherwise connects if needed and creates
     * a session, using the app's versionCode when no packet has supplied a client version yet.
     */
    public String getSessionId(Context context, String uri, int port) throws ServerSocketClosedException, InvalidProtocolBufferException, SessionExpiryException, IOException, ConnectTimeoutException, HostnameResolutionException {
        String sessionId;
        if(isSessionValid()) {
            sessionId = session.value();
        } else {
            if(!isConnected()) {
                connect(uri, port);
            }
            if(mClientVersionCode==0){
                mClientVersionCode = getVersionCode(context);
            }
            sessionId = createSession();
        }
        return sessionId;
    }

    /**
     * Runs entirely under the session lock, so only one thread sends the session message at a
     * time, and a thread that waited finds VALID and returns the stored value. Every failure path
     * sets the state back to INVALID so a later call retries. Returns null when the state is
     * neither INVALID nor VALID.
     */
    private String createSession() throws ServerSocketClosedException, SessionExpiryException, InvalidProtocolBufferException, IOException {
        String ret = null;
        synchronized(session) {
            // session states: 1 = established, 2 = signing in, 3 = invalid
            if(session.getSessionOpt()==Session.INVALID) {
                session.setSessionOpt(Session.GETTING);
                if (null == mConnMsg) {
                    mConnMsg = SollaNorMsgUtil.createSessionMsg(mClientVersionCode);
                }
                // Set only while still null, so the same value is kept for all later sessions and
                // requests.
                if (null == ServerConfig.rc4_key) {
                    ServerConfig.rc4_key = com.callarix.net.util.RandomUtil.getRandom16();
                }
                SollaNorLog.v("begin to create new session...");

                ByteBufferList bbl = null;
                Exception exception = null;
                try {
                    bbl = performPacket(mConnMsg.toByteArray());
                } catch (SocketSoTimeout e) {
                    exception = e;
                } catch (ServerSocketClosedException e) {
                    exception = e;
                } catch (Exception e) {
                    exception = new IOException(e);
                }
                // Rethrown as its own type so callers can tell a read timeout from a closed server
                // socket; any other failure arrives as IOException.
                if (null != exception) {
                    session.setSessionOpt(Session.INVALID);
                    if (exception instanceof SocketSoTimeout)
                        throw (SocketSoTimeout) exception;
                    else if (exception instanceof ServerSocketClosedException)
                        throw (ServerSocketClosedException) exception;
                    else
                        throw (IOException) exception;
                }

                SollanorMessage.SollanorMsg msg = null;
                try {
                    msg = SollaNorMsgUtil.parseCompletedPacket(bbl);
                } finally {
                    // When parsing throws, msg stays null, so this marks the session invalid
                    // before the exception leaves the method.
                    if (null == msg) session.setSessionOpt(Session.INVALID);
                }
                // A reply without a session id is reported to the caller as
                // SessionExpiryException.
                if (!msg.hasSessionId()) {
                    session.setSessionOpt(Session.INVALID);
                    throw new SessionExpiryException();
                }
                // The returned id is stored before the state becomes VALID, so any thread seeing
                // VALID also sees the new value.
                session.refresh(msg.getSessionId());
                ret = msg.getSessionId();
                session.setSessionOpt(Session.VALID);
            } else if(session.getSessionOpt()==Session.VALID) {
                ret = session.value();
            }
        }
        return ret;
    }

    /**
     * Sends one request and returns its parsed reply. If the reply lacks a session id, a VALID
     * session is set to INVALID so the next performSocketPacket creates a new one, and
     * SessionExpiryException is thrown; otherwise the session is refreshed with whatever id the
     * server returned.
     */
    private SollanorMessage.SollanorMsg performPacketInner(SocketPacket socketPacket) throws ServerSocketClosedException, IOException, SessionExpiryException {
        synchronized(session) {
            if(null == ServerConfig.rc4_key) {
                ServerConfig.rc4_key = RandomUtil.getRandom16();
            }
        }

        SollanorMessage.SollanorMsg msg = SollaNorMsgUtil.createRequestMsg(socketPacket);

        // Start time for the round-trip duration logged below.
        long elapsedTime = SystemClock.elapsedRealtime();

        ByteBufferList bbl = performPacket(msg.toByteArray());
        msg = SollaNorMsgUtil.parseCompletedPacket(bbl);
        if (!msg.hasSessionId()) {
            synchronized (session) {
                if(session.getSessionOpt()==Session.VALID) {
                    session.setSessionOpt(Session.INVALID);
                }
            }
            throw new SessionExpiryException();
        }
        session.refresh(msg.getSessionId());

        SLog.d("CmdId=%d,[ NetState=%s, SOTime=%dms ]", socketPacket.msgHeader.getCmdId(),
                NetworkTypeUtil.getNetworkState(SollaNorApplication.App).name(), SystemClock.elapsedRealtime() - elapsedTime);

        return msg;
    }

    /**
     * Frames the payload as a 0x0f byte, a big-endian two-byte total length that includes those 3
     * header bytes, then the payload: 10 payload bytes go out as 0f 00 0d followed by the payload.
     * The length is cast to short, so payloads longer than 32764 bytes give a negative length. It
     * then sleeps DELTA_TIME, reads into the same list and repeats until SollaNorMsgUtil finds a
     * complete packet.
     */
    private ByteBufferList performPacket(byte[] bytes) throws ServerSocketClosedException, SocketSoTimeout, IOException {
        ByteBuffer bb = ByteBufferList.obtain(bytes.length + 3);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put((byte)0x0f);
        bb.putShort((short) (bytes.length+3));
        bb.put(bytes);
        bb.flip();

        ByteBufferList rcvBBL = new ByteBufferList();
        rcvBBL.add(bb);
        mStub.write(rcvBBL);
        rcvBBL.recycle();

        boolean read;
        long startedTime = SystemClock.elapsedRealtime();
        do {
            try {
                Thread.sleep(DELTA_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mStub.read(rcvBBL);
            long elapsedTime = SystemClock.elapsedRealtime() - startedTime;
            // Checked after each read, so data that completes just past mSoTimeout is dropped and
            // SocketSoTimeout is thrown.
            if(elapsedTime > mSoTimeout) {
                rcvBBL.recycle();
                throw new SocketSoTimeout("Socket read timeout:" + mSoTimeout + "ms");
            }

            read = SollaNorMsgUtil.hasCompletedPacket(rcvBBL);
        } while(!read);
        return rcvBBL;
    }
}
