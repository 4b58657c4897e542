/*
 * Sends picture-upload requests to the server over one shared socket stub, after first making sure
 * a connection and a valid session exist. connect lets only one thread dial while others wait on a
 * lock for its result, and createSession holds the shared Session's monitor so only one thread
 * builds a session at a time. Each request is framed as a marker byte 15, a big-endian 16-bit
 * total length and the protobuf bytes. The reply is then polled until a complete frame arrives or
 * the read timeout passes. A reply without a session id marks the session invalid, so the next
 * call opens a new session first.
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
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.NotYetConnectedException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadPicClient {
	
	/**
	 * Pause in milliseconds between polls of the socket while waiting for a reply.
	 */
	private static final int DELTA_TIME = 5;
	
	/**
	 * Connect timeouts handed to the stub, chosen in connect by network type; 2G is also used for
	 * any type not listed.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT_2G = 15;
	private static final int DEFAULT_CONNECT_TIMEOUT_3G = 10;
	private static final int DEFAULT_CONNECT_TIMEOUT_4G = 5;
	/**
	 * Milliseconds to wait for a complete reply frame once a request has been written.
	 */
	private static final int DEFAULT_SOTIMEOUT = 30*1000;
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	private static SollanorMessage.SollanorMsg mConnMsg = null; // 微吃数据包
	/**
	 * Zero means not yet loaded; getSessionId loads it lazily, and a failed package lookup leaves
	 * it at zero so the lookup is tried again next time.
	 */
	private int mClientVersionCode = 0; // 版本号
	/**
	 * Shared Session instance that also serves as the monitor for every read and change of the
	 * session state.
	 */
	private Session session            = Session.getSession();
	private int 	 mSoTimeout = DEFAULT_SOTIMEOUT; // so timeout in ms
	//@true(正在连接,异步),@false(连接成功与否,同步)
	private AtomicBoolean  connecting  = new AtomicBoolean(false);
	/**
	 * Monitor on which waiting callers sleep until the connecting thread clears the flag and calls
	 * notifyAll.
	 */
	private Object	 mConnectLock = new Object();
	
	private final SocketStub mStub = new SocketStub();
	///////////////////////////////////////////////////////////////////////////////////////////////
	//---同步操作: 确保session有效(适用于获取session,上传Pic在获取session之后操作)
	//				如果session有效,获取session的操作可以绕过,直接调用上传Pic操作---/
	//---异步操作(以下操作包括):
	//			 1.获取session(mStub经过连接是最耗时的操作),此操作不占用session锁
	//			 2.通过session锁,对session进行操作
	/////////////////////////////////////////////////////////////////////////////////////////////////	
	private static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 *  同步操作
	 * disconnect socket
	 * */
	public boolean disconnect(){
	    // Disconnects only if the stub reports a connection; the result is true in either case.
	    if (mStub !=null && mStub.isConnected()) {
		    mStub.disconnect();
		}
		return true;
	}
	
	/**
	 * 同步操作
	 * is session valid
	 * */
	public boolean isSessionValid(){
		// Taken under the session monitor, so it cannot see the state halfway through
		// createSession, which holds the same monitor throughout.
		synchronized (session) {
			return session.isValid();
		}
	}
	
	/**
	 * 同步操作
	 * is socket connected
	 * */
	public boolean isConnected(){
	  return mStub != null && mStub.isConnected();
	}
	
	public void connect(String url, int port) throws ConnectTimeoutException,HostnameResolutionException, IOException{
	    NetworkTypeUtil.NetState net = NetworkTypeUtil.getNetworkState(SollaNorApplication.App);
	      // The stub timeout is set even by callers that end up waiting, so the last caller's
	      // network type decides the value.
	      switch (net) {
        case NET_4G:
        case NET_WIFI:
            mStub.setTimeout(DEFAULT_CONNECT_TIMEOUT_4G);
            break;
        case NET_3G:
            mStub.setTimeout(DEFAULT_CONNECT_TIMEOUT_3G);
            break;
        default:
            mStub.setTimeout(DEFAULT_CONNECT_TIMEOUT_2G);
            break;
        }

		// getAndSet makes exactly one caller do the connect; any caller that finds the flag
		// already set goes to the waiting branch.
		if(!connecting.getAndSet(true)){
			Exception ioe = null;
			try {
				mStub.connect(url, port);
			} catch (ConnectTimeoutException e) {
				ioe = e;
			} catch (HostnameResolutionException e) {
                ioe = e;
			} catch (IOException e){
				ioe = e;
			} catch (Exception e) {
                // Other exceptions are wrapped as IOException, so the final cast in the rethrow
                // below always matches.
                ioe = new IOException(e);
			}
			//-------------- RESET CONNECTING FLAG -----//
			synchronized (mConnectLock) {
				// The flag is cleared and waiters are woken before any rethrow, so a failed
				// connect still releases every waiting thread.
				connecting.set(false);
				// 唤醒等待中的线程, 连接失败时也要唤醒
				mConnectLock.notifyAll();
				if(ioe != null){
                    if (ioe instanceof ConnectTimeoutException) {
                        throw (ConnectTimeoutException) ioe;
                    } else if (ioe instanceof HostnameResolutionException) {
                        throw (HostnameResolutionException) ioe;
                    } else {
                        throw (IOException) ioe;
                    }

				}
			}
        }else{
			synchronized (mConnectLock) {
				try {
					// Looping guards against waking while a connect is still in progress; an
					// interrupt ends the wait and falls through to the connection check.
					while (connecting.get()) {
						mConnectLock.wait();
					}
				} catch (InterruptedException e1) {
				}
			}
			// Waiters do not receive the connecting thread's exception; any failure shows up to
			// them as a connect timeout.
			if(!mStub.isConnected()){
			    throw new ConnectTimeoutException("socket connect timeout:"+getConnectTimeout()+"ms");
			}
		}
	}
	
	/**
	 * 同步操作
	 * @return soTimeout int
	 * */
	public int getSoTimeout() {
		return mSoTimeout;
	}

	/**
	 * @param soTimeout ms
	 * */
	public void setSoTimeout(int soTimeout) {
		this.mSoTimeout = soTimeout;
	}
	
	public int getConnectTimeout(){
	  return mStub.getTimeout();
	}
	
	public void setConnectTimeout(int timeout){
	    mStub.setTimeout(timeout);
	}

	/**
	 * 同步操作
	 * **/
	public String getSessionId(Context context, String url, int port) throws ServerSocketClosedException, 
	InvalidProtocolBufferException, SessionExpiryException, IOException, ConnectTimeoutException, HostnameResolutionException{
		String ssid = null;
		// A valid session skips both the connect and the session request and returns the stored id
		// straight away.
		if(!isSessionValid()){
			if(!isConnected()){
				connect(url, port);
			}
			if(mClientVersionCode == 0){
				mClientVersionCode = getVersionCode(context);
			}
			ssid = createSession();
		}else{
			ssid = session.value();
		}
		return ssid;
	}
	/**
	 * 异步编程
	 * 创建session 操作(单一连接)
	 * ssid 键值对(null,合法的session key)
	 * @正常过程:ServerSocketClosedException,socket 流已经关闭
	 * @优化: IOException, SessionExpiryException
	 * */
	private String createSession() throws ServerSocketClosedException,SessionExpiryException, InvalidProtocolBufferException, IOException{
		String ssid = null;//分配一个新的session id 
		// The state moves from INVALID to GETTING, then ends as VALID or back to INVALID, all
		// inside this monitor. If it is neither INVALID nor VALID on entry, null is returned.
		synchronized (session) {//只允许一个线程创建session
			if(session.getSessionOpt() == Session.INVALID){ // session无效
				session.setSessionOpt(Session.GETTING); // 正在创建session
				//--------create new session-----------//
				if(mConnMsg == null){
					mConnMsg = SollaNorMsgUtil.createSessionMsg(mClientVersionCode);
				}
				
				// The key is generated once and kept in ServerConfig, where the message utility
				// uses it for request headers and bodies.
				if(ServerConfig.rc4_key == null){
					ServerConfig.rc4_key = RandomUtil.getRandom16();
				}
				SollaNorLog.v("begin to create new session...");
				ByteBufferList bbl = null;
				try{
					byte[] msg = mConnMsg.toByteArray();
					bbl = performPacket(msg);
				}catch(SocketSoTimeout sse){
					session.setSessionOpt(Session.INVALID);
					throw sse;
				}catch(ServerSocketClosedException sse){
					session.setSessionOpt(Session.INVALID);
					throw sse;
				}catch(Exception e){
					session.setSessionOpt(Session.INVALID);
					throw new IOException(e);
				}
				//--------包含session请求回应-------//
				SollanorMessage.SollanorMsg rspMsg = null;
				try{
					rspMsg = SollaNorMsgUtil.parseCompletedPacket(bbl);
				}finally{
					if(rspMsg == null){
						session.setSessionOpt(Session.INVALID);
					}
				}
				if(rspMsg.hasSessionId()){
					session.refresh(rspMsg.getSessionId());
					ssid=rspMsg.getSessionId();
					session.setSessionOpt(Session.VALID); // session有效
				}else{
					session.setSessionOpt(Session.INVALID);
					throw new SessionExpiryException();
				}
			}else if(session.getSessionOpt() == Session.VALID){ // 其他线程已创建session
				ssid = session.value();
			}
		}
		return ssid;
	}
	
	private ByteBufferList performPacket(byte[] msgBytes) throws ServerSocketClosedException,SocketSoTimeout,IOException{
		// Frame layout: one marker byte, then the total length including these 3 header bytes. For
		// example, a 100-byte message gives a 103-byte buffer with length field 0x0067.
		ByteBuffer bb = ByteBufferList.obtain(msgBytes.length + 3);
		bb.order(ByteOrder.BIG_ENDIAN);
		bb.put((byte) 15);
		bb.putShort((short) (msgBytes.length + 3));
		bb.put(msgBytes);
		((Buffer) bb).flip();
		//-----------write packet------------//
		ByteBufferList bbl = new ByteBufferList();
		bbl.add(bb);
		// The same list object is used after the write to collect the reply bytes.
		mStub.write(bbl);
		
		bbl.recycle();
		
		long startedTime = SystemClock.elapsedRealtime();
		//-----------read packet------------//
		do{
			try {
				Thread.sleep(DELTA_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The timeout is checked after each read and before the completeness test. A reply
			// that arrives after mSoTimeout has passed still ends in SocketSoTimeout, and with the
			// 30000 ms default and 5 ms sleeps there are at most about 6000 polls.
			mStub.read(bbl);
			
			long elapsedTime = SystemClock.elapsedRealtime() - startedTime;
			if(elapsedTime > mSoTimeout){
				bbl.recycle();
				throw new SocketSoTimeout("Socket read timeout:"+mSoTimeout+"ms");
			}
			
		}while(!SollaNorMsgUtil.hasCompletedPacket(bbl));
		return bbl;
	}
	
	/**
	 * 
	 * 异步操作-同步调用
	 * 上传图片 操作
	 * @throws ConnectTimeoutException 
	 * */
	
	public SollanorMessage.SollanorMsg performUploadPicSockets(List<SocketPacket> picSockets) throws ConnectTimeoutException, HostnameResolutionException, IOException, SessionExpiryException{

		SollanorMessage.SollanorMsg response = null;
		// A null or empty list returns null without touching the socket or session.
		if(picSockets==null||picSockets.size()==0){ //参数为空直接返回null
			return response;
		}
		//判断socket连接状态
		if(!isConnected()){
			// The first packet's address and client version stand for the whole batch.
			connect(picSockets.get(0).uri, picSockets.get(0).port);
		}
		
		if(!isSessionValid()) {
			// This only matters if the static session request has not been built yet; after that
			// the cached request keeps its version.
			mClientVersionCode=picSockets.get(0).msgHeader.getClientver();//从pictureBlocks中获取clientVersionCode数据
			createSession();
		}
		
		response = performUploadPicSocketsInner(picSockets);
		
		return response;
	}
	
	/**
	 * 异步操作
	 * @param sockets 图片数据包
	 * @return 服务器回应
	 * @throws SessionExpiryException
	 * @throws InvalidProtocolBufferException
	 * @throws NotYetConnectedException
	 * @throws ServerSocketClosedException
	 * @throws IOException
	 */
	
	private SollanorMessage.SollanorMsg performUploadPicSocketsInner(List<SocketPacket> sockets) 
			throws SessionExpiryException,  NotYetConnectedException, ServerSocketClosedException, IOException  {
		
		// Every packet becomes its own encrypted request, but all of them go out in one write and
		// only one reply frame is parsed.
		ArrayList<SollanorMessage.SollanorMsg> msgs = new ArrayList<SollanorMessage.SollanorMsg>(sockets.size());
		
		for(int i=0; i<sockets.size(); i++){
			msgs.add(SollaNorMsgUtil.createRequestMsg(sockets.get(i)));
		}
		
		ByteBufferList bbl = performUploadPic(msgs);
		
		SollanorMessage.SollanorMsg response = SollaNorMsgUtil.parseCompletedPacket(bbl);
		
		//--------包含session请求回应-------//
		if(response.hasSessionId()){
			session.refresh(response.getSessionId()); 
		} else{
			synchronized (session) {
				if(session.getSessionOpt() 
						== Session.VALID){
					session.setSessionOpt(Session.INVALID);
				}
			}
			throw new SessionExpiryException();
		}

		return response;
	}
	
	private ByteBufferList performUploadPic(ArrayList<SollanorMessage.SollanorMsg> msgs) 
			throws NotYetConnectedException, ServerSocketClosedException, IOException {
		
		ByteBufferList bbl = new ByteBufferList();
		
		for(int i=0; i<msgs.size(); i++){
			SollanorMessage.SollanorMsg msg = msgs.get(i);
			byte[] msgBytes = msg.toByteArray();
			
			// Each message gets the same 3-byte frame header as in performPacket, and the frames
			// are laid end to end in one list.
			ByteBuffer bb = ByteBufferList.obtain(msgBytes.length + 3);
			bb.order(ByteOrder.BIG_ENDIAN);
			bb.put((byte) 15);
			bb.putShort((short) (msgBytes.length + 3));
			bb.put(msgBytes);
			((Buffer) bb).flip();
			
			bbl.add(bb);
		}
		
		mStub.write(bbl);
		
		bbl.recycle();
		
		long startedTime = SystemClock.elapsedRealtime();
		long endTime;
		do{		
			try {
				Thread.sleep(DELTA_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mStub.read(bbl);
			endTime = SystemClock.elapsedRealtime();
			// Same polling and timeout rule as performPacket; endTime also feeds the elapsed read
			// time written to the log below.
			if((endTime-startedTime)>mSoTimeout){
				bbl.recycle();
				throw new SocketSoTimeout("Socket read timeout!");
			}
		} while(!SollaNorMsgUtil.hasCompletedPacket(bbl));
		
		SLog.d("UploadPic [ NetState=%s, SOTime=%dms ]", NetworkTypeUtil.getNetworkState(SollaNorApplication.App).name(), (endTime-startedTime));
		
		return bbl;
	}
}
