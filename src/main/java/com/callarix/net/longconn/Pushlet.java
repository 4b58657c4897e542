/*
 * Keeps one long-lived socket to the push server alive with heartbeats and passes incoming
 * messages on to their handlers. doHeartBeat either connects or asks performHeartPacket for a
 * heartbeat, and onConnectCompleted stores the socket and registers this object for data and close
 * callbacks. onDataAvailable cuts the stream into framed packets; doDispatchMessage parses each
 * one on a single worker thread and routes it through distributeMessage. mSendingCount counts
 * heartbeats written (onCompleted) minus replies received. Together with mLastSendingTime it
 * drives the 200-second send interval and the 10-second no-reply disconnect.
 */
package com.callarix.net.longconn;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.callarix.broadcast.ScreenReceiver;
import com.callarix.net.ServerConfig;
import com.callarix.net.longconn.socket.AsyncServer;
import com.callarix.net.longconn.socket.AsyncSocket;
import com.callarix.net.longconn.socket.DataEmitter;
import com.callarix.net.longconn.socket.Util;
import com.callarix.net.longconn.socket.callback.CompletedCallback;
import com.callarix.net.longconn.socket.callback.ConnectCallback;
import com.callarix.net.longconn.socket.callback.DataCallback;
import com.callarix.net.shortconn.socket.Session;
import com.callarix.net.shortconn.socket.SocketClient;
import com.callarix.net.util.ByteBufferList;
import com.callarix.net.util.ByteUtil;
import com.callarix.net.util.SollaNorMsgUtil;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class Pushlet implements ConnectCallback, DataCallback,
        CompletedCallback, AsyncServer.ShutDownCallback {
    
    public static final String TAG = "Pushlet";

    private final AsyncServer mAsyncServer;
    
    private final SocketClient mSocketClient;

    /**
     * The current long connection; null means not connected, and doHeartBeat then connects. It is
     * cleared on a failed write, disconnect, shutdown and a failed connect.
     */
    private AsyncSocket mAsyncSocket;
    
    private final Object mLock = new Object();
    
    private static volatile Pushlet instance;

    private final Context mContext;
    
    /**
     * Heartbeat sequence number, reset to 1 on every connect, disconnect and failed connect; each
     * heartbeat takes getAndIncrement.
     */
    public static AtomicInteger nextSeqNo = new AtomicInteger(0);
    
    private static ExecutorService worker = newSynchronousWorkers("PushletWorker-");
    
    /**
     * True from connect() until onConnectCompleted or disconnect; while it is set, doHeartBeat
     * does nothing.
     */
    private AtomicBoolean isConnecting = new AtomicBoolean( false );
    
    /**
     * Heartbeats written but not yet answered: onCompleted adds one, and a heartbeat reply or a
     * failed dispatch subtracts one. While it is non-zero, performHeartPacket checks for the
     * 10-second timeout instead of sending.
     */
    private volatile int mSendingCount = 0;
    
    /**
     * Elapsed-realtime milliseconds of the last successful write; it is set to 0 after a connect,
     * so the next interval check sees the whole uptime as the delta.
     */
    private volatile long mLastSendingTime = 0;
    
    /**
     * True while a delayed heartbeat is scheduled but has not yet fired; it stops heartbeat
     * replies from stacking further delayed sends.
     */
    private AtomicBoolean hasADelayTask = new AtomicBoolean( false );
    
    private static final int MAX_RECONN_COUNT=3;
    
    /**
     * Counts consecutive failed connects; a successful connect resets it to 0, and onShutDown
     * compares it with MAX_RECONN_COUNT.
     */
    private AtomicInteger mReconnCount = new AtomicInteger(0);
    
    private static ExecutorService newSynchronousWorkers( String prifix )
    {
        ThreadFactory tf = new PushletThreadFactory(prifix);
        // One core thread, one maximum thread and an unbounded queue, so tasks run one at a time
        // in submission order. The 10-second keep-alive does not retire the single core thread,
        // because core timeout is never enabled.
        ThreadPoolExecutor tpe = new ThreadPoolExecutor(1, 1, 
                10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), tf);
        return tpe;
    }
    
    // 线程工厂
    private static class PushletThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;
        PushletThreadFactory(String namePrefix) {
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, otherwise the
            // creating thread's group.
            group = (s != null)? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.namePrefix = namePrefix;
        }
        public Thread newThread(Runnable r) {
            // Threads are named prefix plus 1, 2 and so on, and stack size 0 means the VM default.
            // Each thread is forced to non-daemon and normal priority regardless of the thread
            // that created it.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
    
    public static Pushlet getInstance( Context con )
    {
        // Double-checked locking; because instance is volatile, callers see a fully constructed
        // Pushlet. Only the first caller's context is used, and contexts passed later are ignored.
        if ( instance == null )
        {
            synchronized( Pushlet.class )
            {
                if ( instance == null )
                {
                    instance = new Pushlet(con);
                }
            }
        }
        
        return instance;
    }
    
    private Pushlet( Context con )
    {
        // Holding the application context rather than con keeps the singleton from pinning a
        // shorter-lived context.
        mContext = con.getApplicationContext();
        // The shared default server makes the connection and runs delayed heartbeat writes through
        // postDelayed; this object is registered as its shutdown callback.
        mAsyncServer = AsyncServer.getDefault();
        mSocketClient = new SocketClient();
        mAsyncServer.setShutDownCallback( this );
    }
    
    private void connect()
    {
        synchronized ( mLock )
        {
            // doHeartBeat checks this flag under the same lock, so it cannot start a second
            // connect. The result arrives asynchronously in onConnectCompleted.
            isConnecting.set(true);
        }
        mAsyncServer.connectSocket( ServerConfig.ip,
                ServerConfig.longcon_port, this );
    }
    
    public void disconnect()
    {
        // Stops the server first and then clears the connection state; the next connection starts
        // its heartbeats at sequence 1.
        mAsyncServer.stop();
        
        synchronized( mLock )
        {
            isConnecting.set(false);
            nextSeqNo.set(1);
            mAsyncSocket = null;
        }
    }
    
    
    public void doHeartBeat(boolean fromLoginOrScreenOn)
    {
        synchronized ( mLock )
        {
            // Skipped entirely while a connect is in flight.
            if ( !isConnecting.get() )
            {
                if ( mAsyncSocket != null )
                {
                    performHeartPacket(fromLoginOrScreenOn,0);
                }
                else
                {
                    connect();
                }
            }
        }
    }
    
    @Override
    public void onDataAvailable(DataEmitter emitter, ByteBufferList bbl)
    {
        while( SollaNorMsgUtil.hasCompletedPacket(bbl) )
        {
            byte[] startBytes = new byte[3];
            bbl.get(startBytes);
            // The first header byte is skipped, and the next two hold the frame's total length,
            // including the 3 header bytes, read unsigned by masking. Example: a length field of
            // 0x0010 = 16 gives a 13-byte body. A field below 3 makes length negative and drops
            // the connection.
            int length = (ByteUtil.byteToShort(Arrays.copyOfRange(startBytes, 1, 3)) & 0xFFFF) - 3;
            if ( length < 0 )
            {
                PLog.w( TAG, "Invalid packet length: " + length );
                disconnect();
                return;
            }
            byte[] packet = new byte[length];
            bbl.get(packet);
            
            // Parsing runs on the worker thread, not on the socket callback thread.
            doDispatchMessage(packet);
        }
    }

    @Override
    public void onConnectCompleted(Exception ex, AsyncSocket socket)
    {
        // A failure resets the connection state and counts one more failed attempt. No retry
        // starts here; in this code, only onShutDown or a later doHeartBeat calls connect.
        if (ex != null)
        {
            PLog.w( TAG, "Connect fail: " + ex.getMessage() );
            synchronized ( mLock )
            {
                isConnecting.set(false);
                hasADelayTask.set(false);
                nextSeqNo.set(1);
                mAsyncSocket = null;
                mLastSendingTime = 0;
                mReconnCount.getAndIncrement();
            }
            return;
        }
        
        synchronized ( mLock )
        {
            isConnecting.set(false);
            hasADelayTask.set( false );
            mAsyncSocket = socket;
            nextSeqNo.set(1);
            mSendingCount = 0;
            mLastSendingTime = 0;
            mReconnCount.set(0);
        }
        
        PLog.i( TAG, "Connect pushlet server success!" );
        // Registered after the lock is released; from here on, data goes to onDataAvailable and
        // closure goes to onCompleted.
        mAsyncSocket.setDataCallback(this);
        mAsyncSocket.setClosedCallback(this);
        
        // With the screen off, no heartbeat is sent; the RESET_RTC broadcast is sent instead. With
        // the screen on, performHeartPacket(false, 0) sends only if 200 s have passed since
        // mLastSendingTime, which was just set to 0.
        if( !ScreenReceiver.isScreenOn( mContext ) )
        {
            mContext.sendBroadcast( new Intent( "sollanor.intent.action.RESET_RTC" ) );
        }
        else
        {
            performHeartPacket( false, 0 );
        }
    }
    
    @Override
    public void onCompleted( Exception ex )
    {
        // This is both the write-completion callback given to Util.writeAll and the socket's
        // closed callback. An error drops the socket so that the next doHeartBeat reconnects,
        // while a success counts one unanswered heartbeat and stamps its time for the 10-second
        // reply check.
        if ( ex != null )
        {
            PLog.w( TAG, "Heart Beat fail: " + ex.getMessage() );
            synchronized ( mLock )
            {
                mAsyncSocket = null;
            }
            
        }
        else
        {
            synchronized ( mLock )
            {
                ++ mSendingCount;
                mLastSendingTime = SystemClock.elapsedRealtime();  
            }
            
        }
    }

    @Override
    public void onShutDown()
    {
        PLog.w( TAG, "Server onShutDown..." );
        synchronized ( mLock )
        {
            mAsyncSocket = null;
            try
            {
                // Reconnects only when the network is up and at most 3 failures have been counted.
                // Once the count reaches 4, it stops until a successful connect resets the count.
                // Exceptions from the check or from connect are swallowed.
                if ( PublicUtil.isNetworkConnected(mContext) &&  
                        mReconnCount.get() <= MAX_RECONN_COUNT )
                {
                    PLog.w( TAG, "重连次数: " + mReconnCount.get() );
                    connect();
                }
            }
            catch ( Exception e )
            {
            }
        }
    }
    
    private void doDispatchMessage( final byte[] packet )
    {
        worker.execute( new Runnable()
        {
            @Override
            public void run()
            {
                SollanorMessage.SollanorMsg msg = null;
                try
                {
                    msg = SollanorMessage.SollanorMsg.parseFrom( packet );
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                    PLog.w( TAG, "SollanorMsg Parse Error:" + e.getMessage() );
                }
                
                if ( msg != null )
                {
                    // 先检查session
                    if (!msg.hasSessionId()) 
                    {
                        PLog.w(  TAG, "pushlet service has a bad session !" );
                        try
                        {
                            // 重新登录获取一次session、开启新的一轮会话
                            mSocketClient.getSessionId( mContext, ServerConfig.ip, ServerConfig.longcon_port );
                            // 需要减去一次 mSendingCount 计数
                            synchronized ( mLock )
                            {
                                -- mSendingCount;
                            }
                            performHeartPacket( true , 200000 );
                        }
                        catch ( Exception e )
                        {
                            PLog.e(  TAG, "pushlet service can't refresh sessionId !" );
                            e.printStackTrace();
                        }
                        finally
                        {
                            mSocketClient.disconnect();
                        }
                        return;
                    }
                    
                    // false means the header or the notify body failed to parse; as with a failed
                    // parse of the whole message, one pending heartbeat is written off and another
                    // is scheduled in 200 s.
                    boolean distribute = distributeMessage( msg );
                    if ( !distribute )
                    {
                        // 需要减去一次 mSendingCount 计数
                        synchronized ( mLock )
                        {
                            -- mSendingCount;
                        }
                        performHeartPacket( true , 200000 );
                    }
                }
                else
                {
                    // 需要减去一次 mSendingCount 计数
                    synchronized ( mLock )
                    {
                        -- mSendingCount;
                    }
                    performHeartPacket( true , 200000 );
                }
            }
        } );
    }
    
    private boolean distributeMessage( SollanorMessage.SollanorMsg msg ) 
    {
        SollanorMessage.MsgHeader msgHeader = null;
        try
        {
            msgHeader = SollaNorMsgUtil.parseMsgHeader( msg );
        }
        catch ( InvalidProtocolBufferException e )
        {
            e.printStackTrace();
            PLog.w( TAG, "MsgHeader Parse Error:" + e.getMessage() );
        }
        if ( msgHeader == null ) 
        {
            return false;
        }
        
        Session session = Session.getSession();
        // Any message with a parsable header refreshes the session with its current value.
        session.refresh( session.value() );
        // 302: 用户通知
        if( msgHeader.getCmdId() == 302 )
        {
            SollanorProto.SCUserNotify notify = null;
            try
            {
                notify = (SollanorProto.SCUserNotify) SollaNorMsgUtil.parseUserNotifyBody(
                        msg, msgHeader.getIsCompress(), SollanorProto.SCUserNotify.getDefaultInstance());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                PLog.w( TAG, "SCUserNotify Parse Error:" + e.getMessage() );
            }
            
            if ( notify == null )
            {
                return false;
            }

            saveMessageInSql( notify );
        }
        // 2: 心跳
        else if( msgHeader.getCmdId() == 2 )
        {
            PLog.w( TAG, "receive a heart beat packet!" );
            // A heartbeat reply clears one outstanding heartbeat. The next one is scheduled 200 s
            // out only if none is already pending and the screen is on, so replies that arrive
            // while the screen is off end the chain.
            synchronized ( mLock )
            {
                -- mSendingCount;
                if ( !hasADelayTask.get() 
                        && ScreenReceiver.isScreenOn( mContext ) )
                {
                    performHeartPacket( false, 200000 );
                }
            }
        }
        
        return true;
    }
    
    private void performHeartPacket( boolean isFromLoginOrScreenOn,int delay )
    {
        synchronized ( mLock )
        {
            long elapsedTime = SystemClock.elapsedRealtime();
            long delta = elapsedTime - mLastSendingTime;

            // With nothing outstanding, an immediate send needs 200 s since the last write, a
            // positive delay always schedules a send, and otherwise only login or screen-on forces
            // one. Example: last write at 50,000 ms, now 150,000 ms, delay 0, not from login:
            // delta 100,000 < 200,000, so nothing is sent.
            if ( mSendingCount == 0 )
            {
                if ( delay == 0 && delta >= 200000L )
                {
                    writeData( 0 );
                }
                else if( delay > 0 )
                {
                    writeData( delay );
                }
                else if ( isFromLoginOrScreenOn )
                {
                    writeData( 0 );
                }
            }
            else//前面一条超过10秒没响应(上次发送心跳到当前的时间)
            {
                // With a heartbeat outstanding, 10 s without a reply drops the connection.
                // Example: sent at 100,000 ms and checked at 111,000 ms gives a delta of 11,000,
                // so it disconnects. disconnect re-enters mLock, which this thread already holds.
                if( delta >= 10 * 1000L ) //10 seconds elapse  
                {
                    PLog.w( TAG, " 10 seconds elapse, shutDown and reconncet..." );
                    disconnect();
                }
            }
        }
    }

    private void writeData( final int delay )
    {
        worker.execute( new Runnable()
        {
            @Override
            public void run()
            {
                // The flag is set on the worker before scheduling, so a reply that arrives in the
                // meantime sees it and does not schedule a duplicate.
                if ( delay > 0 )
                {
                    hasADelayTask.set(true);
                }
                mAsyncServer.postDelayed( new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if ( delay > 0 )
                        {
                            hasADelayTask.set(false);
                            PLog.w( TAG, " write delay heart beat..." );
                        }
                        else
                        {
                            PLog.w( TAG, " write heart beat..." );
                        }
                        // Runs on the AsyncServer after delay milliseconds and uses whatever
                        // mAsyncSocket holds at that moment. Passing this as the completion
                        // callback makes onCompleted record the write.
                        ByteBufferList bbl = SollaNorMsgUtil.createHeartBeatPacket( mContext, 
                                nextSeqNo.getAndIncrement() );
                        Util.writeAll(mAsyncSocket, bbl, Pushlet.this);
                    }
                }, delay);
            }
        } );
    }
    
    private void saveMessageInSql(final SollanorProto.SCUserNotify userNotify)
    {
        // The database write is queued on the same single worker and runs after the dispatch task
        // that queued it.
        worker.execute( new Runnable()
        {
            @Override
            public void run()
            {
                // 在工作线程中交给 UserNotifyTool 写数据库
                UserNotifyTool.doSaveToDb( mContext , userNotify );
            }
        } );
    }
}
