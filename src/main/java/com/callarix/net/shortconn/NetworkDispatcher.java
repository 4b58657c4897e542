package com.callarix.net.shortconn;

import android.os.Process;

import com.callarix.net.ServerConfig;
import com.callarix.net.exception.ConnectTimeoutException;
import com.callarix.net.exception.DecompressException;
import com.callarix.net.exception.HostnameResolutionException;
import com.callarix.net.exception.ServerSocketClosedException;
import com.callarix.net.exception.SessionExpiryException;
import com.callarix.net.exception.SocketSoTimeout;
import com.callarix.net.shortconn.socket.SocketClient;
import com.callarix.net.shortconn.socket.SocketPacket;
import com.callarix.pb.SollanorMessage;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;

/**
 * One thread of a RequestQueue with its own SocketClient: takes a request, sends it, parses the
 * reply on this thread and posts the result to the delivery. Failed attempts go through the
 * request's RetryPolicy.
 */
class NetworkDispatcher extends Thread {

    private final BlockingQueue<Request<?>> mQueue;

    private final ResponseDelivery mDelivery;

    private final SocketClient mClient = new SocketClient();

    private volatile boolean mQuit = false;

    /** where the socket of mClient points, to reconnect when ServerConfig changes */
    private String mHost;

    private int mPort;

    NetworkDispatcher(BlockingQueue<Request<?>> queue, ResponseDelivery delivery) {
        super("SollaNorDispatcher");
        setDaemon(true);
        mQueue = queue;
        mDelivery = delivery;
    }

    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            Request<?> request;
            try {
                request = mQueue.take();
            } catch (InterruptedException e) {
                if (mQuit) {
                    mClient.disconnect();
                    return;
                }
                continue;
            }
            try {
                request.addMarker("network-queue-take");
                if (request.isCanceled()) {
                    request.finish("network-discard-cancelled");
                    continue;
                }
                performRequest(request);
            } catch (Exception e) {
                SollaNorLog.e("Unhandled exception %s", e.toString());
                mClient.disconnect();
                mDelivery.postError(request, new SollaNorError(e));
            }
        }
    }

    private void performRequest(Request<?> request) {
        RetryPolicy retryPolicy = request.getCurrentRetryPolicy();
        while (true) {
            SollaNorError error;
            try {
                SocketPacket packet = new SocketPacket();
                packet.uri = ServerConfig.ip;
                packet.port = ServerConfig.shortcon_port;
                if (!packet.uri.equals(mHost) || packet.port != mPort) {
                    mClient.disconnect();
                    mHost = packet.uri;
                    mPort = packet.port;
                }
                packet.msgHeader = request.getHeader();
                packet.msgBody = request.getRequestBody();
                mClient.setSoTimeout(retryPolicy.getCurrentTimeout());
                request.addMarker("network-send");
                SollanorMessage.SollanorMsg reply = mClient.performSocketPacket(packet);

                NetworkResponse networkResponse = new NetworkResponse(
                        reply.hasData() ? reply.getData().toByteArray() : null, reply.getDataHeader());
                request.addMarker("network-parse");
                Response<?> response = request.parseNetworkResponse(networkResponse);
                mDelivery.postResponse(request, response);
                return;
            } catch (ParseError e) {
                mDelivery.postError(request, e);
                return;
            } catch (DecompressException e) {
                mDelivery.postError(request, new ParseError(e, "包体解压异常"));
                return;
            } catch (InvalidProtocolBufferException e) {
                mClient.disconnect();
                mDelivery.postError(request, new ParseError(e, "包头解析异常"));
                return;
            } catch (SessionExpiryException e) {
                error = new SessionError();
            } catch (SocketSoTimeout e) {
                mClient.disconnect();
                error = new TimeoutError(e);
            } catch (ConnectTimeoutException e) {
                mClient.disconnect();
                error = new TimeoutError(e);
            } catch (ServerSocketClosedException e) {
                mClient.disconnect();
                error = new ServerCloseError();
            } catch (HostnameResolutionException e) {
                error = new SollaNorError(e);
            } catch (IOException e) {
                mClient.disconnect();
                error = new SollaNorError(e);
            }
            try {
                retryPolicy.retry(error);
                request.addMarker("network-retry");
            } catch (SollaNorError e) {
                mDelivery.postError(request, e);
                return;
            }
        }
    }
}
