/*
 * Uploads a picture, given as a Bitmap or a file path, over the short-connection socket. The bytes
 * are capped at PIC_SIZE, hashed with MD5, then cut into chunks whose size depends on the current
 * network type. Each chunk becomes a CSUploadPic body in a SocketPacket, and every packet shares
 * one message header. The packets go to UploadPicClient, which returns a single reply; its result
 * code decides between parsing the picture info, queuing a token refresh, or logging. The header
 * is built once in the constructor, so the user id and token are those read at construction time.
 */
package com.callarix.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Constants;
import com.callarix.config.Profile;
import com.callarix.net.exception.ConnectTimeoutException;
import com.callarix.net.exception.DecompressException;
import com.callarix.net.exception.HostnameResolutionException;
import com.callarix.net.exception.NotSupportPicSizeException;
import com.callarix.net.exception.PicMd5Exception;
import com.callarix.net.exception.SessionExpiryException;
import com.callarix.net.request.user.LoginTokenRequest;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.socket.SocketPacket;
import com.callarix.net.shortconn.socket.UploadPicClient;
import com.callarix.net.util.NetworkTypeUtil;
import com.callarix.net.util.StreamUtil;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.callarix.util.LogUtil;
import com.callarix.util.PublicUtil;
import com.google.protobuf.ByteString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class UploadPicTool {
	public final static String TAG = "UploadPicTool";
	/**
	 * Chunk sizes in bytes: 9216 on Wi-Fi or 4G, 3072 on 3G, and 1024 on 2G or any other network
	 * state.
	 */
	public final static int PIC_MAX_ITEM_SIZE = 9216;
	public final static int PIC_MAX_ITEM_SIZE_3G = 3072;
	public final static int PIC_MAX_ITEM_SIZE_2G = 1024;
	/**
	 * 2097152 is 2 × 1024 × 1024; uploadPic rejects data strictly larger than this, so exactly 2
	 * MiB is still sent.
	 */
	public static final int PIC_SIZE = 2097152;// 2M

	private SollanorMessage.MsgHeader msgHeader;
	private final Context mContext;

	/**
	 * One client per tool; every upload from this instance and disconnect go through it.
	 */
	private final UploadPicClient mUploadPicClient = new UploadPicClient();
	
	public UploadPicTool(Context con) {
		this.mContext = con;
		this.msgHeader = (createMsgHeader(con));
	}

	/**
	 * Builds the upload header: uncompressed body, command 3, sequence number 0, and the user id,
	 * token and GUID read from Profile at call time.
	 */
	private static SollanorMessage.MsgHeader createMsgHeader(Context con){
		SollanorMessage.MsgHeader.Builder msgHeaderBuilder = SollanorMessage.MsgHeader.newBuilder();
		// deviceType 2: Android, cmdId 3: 上传图片
		msgHeaderBuilder.setIsCompress(false).setDeviceType( 2 )
				.setClientver( Constants.versionCode ).setCmdId(3).setUserId(Profile.getUserId(con))
						.setToken(Profile.getToken()).setGuid(Profile.getGUID(con))
						.setSeqNo(0);
		return msgHeaderBuilder.build();
	}

	/**
	 * Returns packets in send order. offset grows by each chunk's size, and only the last chunk,
	 * the one covering the remaining bytes, has finish set, along with the MD5 and, if given, the
	 * tags. Empty data gives an empty list.
	 */
	private static List<SocketPacket> buildPicPackets(Context context, SollanorMessage.MsgHeader msgHeader, List<SollanorProto.PicTag> tagList, ByteBuffer picData) throws PicMd5Exception {
		int offset = 0;
		int picSize = PIC_MAX_ITEM_SIZE;
		byte[] picMd5 = imgTomd5(picData);
		// MessageDigest.update consumes the buffer, moving its position to the limit; flip sets
		// the limit to that end and the position back to zero, so the chunk loop reads the whole
		// picture again.
		picData.flip();
		SocketPacket packet;
		List<SocketPacket> packets = new ArrayList<SocketPacket>();

		// The network state is read once, so all chunks of one picture use the same size even if
		// the connection changes during the upload.
		NetworkTypeUtil.NetState networkState = NetworkTypeUtil.getNetworkState(context);

		while(picData.hasRemaining()){
			packet = createSocketPacket();
			packet.msgHeader = msgHeader;

			// Example on Wi-Fi with 20000 bytes: chunks of 9216, 9216 and 1568 at offsets 0, 9216
			// and 18432, and only the third, where remaining is 1568, is marked finished.
			int remaining = picData.remaining();
			switch (networkState){
				case NET_4G:
				case NET_WIFI:
					if (remaining > PIC_MAX_ITEM_SIZE) {
						picSize = PIC_MAX_ITEM_SIZE;
					}else{
						picSize = remaining;
					}
					break;
				case NET_3G:
					if (remaining > PIC_MAX_ITEM_SIZE_3G) {
						picSize = PIC_MAX_ITEM_SIZE_3G;
					}else{
						picSize = remaining;
					}
					break;
				case NET_2G:
				default:
					if (remaining > PIC_MAX_ITEM_SIZE_2G) {
						picSize = PIC_MAX_ITEM_SIZE_2G;
					}else{
						picSize = remaining;
					}
					break;
			}
			SollanorProto.CSUploadPic.Builder uploadPicBuilder = SollanorProto.CSUploadPic.newBuilder();
			uploadPicBuilder.setOffset(offset);
			// Uses the same limits as the size switch above, so a chunk is marked finished exactly
			// when it takes all remaining bytes.
			switch(networkState){
				case NET_4G:
				case NET_WIFI:
					if (remaining <= PIC_MAX_ITEM_SIZE) {
						uploadPicBuilder.setFinish(true);
						uploadPicBuilder.setMd5Binary(ByteString.copyFrom(picMd5));
						if (tagList != null) {
							uploadPicBuilder.addAllTags(tagList);
						}
					}else{
						uploadPicBuilder.setFinish(false);
					}
					break;
				case NET_3G:
					if (remaining <= PIC_MAX_ITEM_SIZE_3G) {
						uploadPicBuilder.setFinish(true);
						uploadPicBuilder.setMd5Binary(ByteString.copyFrom(picMd5));
						if (tagList != null) {
							uploadPicBuilder.addAllTags(tagList);
						}
					}else{
						uploadPicBuilder.setFinish(false);
					}
					break;
				case NET_2G:
				default:
					if (remaining <= PIC_MAX_ITEM_SIZE_2G) {
						uploadPicBuilder.setFinish(true);
						uploadPicBuilder.setMd5Binary(ByteString.copyFrom(picMd5));
						if (tagList != null) {
							uploadPicBuilder.addAllTags(tagList);
						}
					}else{
						uploadPicBuilder.setFinish(false);
					}
					break;
			}

			byte[] picDataBytes = new byte[picSize];
			// Advances the buffer position by picSize, which moves the hasRemaining loop toward
			// its end.
			picData.get(picDataBytes, 0, picSize);
			uploadPicBuilder.setPicData(ByteString.copyFrom(picDataBytes));

			offset = offset + picSize;
			SollanorProto.CSUploadPic csUploadPic = uploadPicBuilder.build();

			packet.msgBody = csUploadPic.toByteArray();

			packets.add(packet);
		}

		return packets;
	}
	
	/**创建SoketPacket消息包**/
	private static SocketPacket createSocketPacket() {
		SocketPacket packet = new SocketPacket();
		packet.uri = ServerConfig.ip;
		packet.port = ServerConfig.shortcon_port;
		return packet;
	}

	/**生产图片的MD5**/
	private static byte[] imgTomd5(ByteBuffer picDataByteBuffer) throws PicMd5Exception {
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(picDataByteBuffer);
			byte[] b = m.digest();

			return b;
		}catch(Exception e){
			throw new PicMd5Exception(e);
		}
	}

	public void disconnect(){
		mUploadPicClient.disconnect();
	}

    /**
     * Returns the uploaded picture's URL, or null when the bitmap is null, when turning it into
     * bytes fails (that error is only logged), or when the server does not answer with result 0.
     */
    public String uploadSingle(Bitmap bitmap)
			throws ConnectTimeoutException, PicMd5Exception, DecompressException, HostnameResolutionException, IOException, SessionExpiryException {
        String result = null;
        if (bitmap != null) {
			InputStream inputStream = null;
            byte[] bytes = null;
            try {
				inputStream = PublicUtil.Bitmap2InputStream(bitmap, 100);
				bytes = StreamUtil.readToEndAsArray(inputStream);
            } catch (IOException e) {
                LogUtil.w(TAG, "upload pic: " + e.getLocalizedMessage());
            }finally {
				if(inputStream != null){
					try{inputStream.close();}catch(IOException e){}
				}
			}
            if (bytes != null) {
                SollanorProto.SCUploadPicRet uploadPicRet = uploadPic(bytes,null);
                if (uploadPicRet != null) {
                    result = uploadPicRet.getPicUrl();
                }
            }
        }

        return result;
    }

    /**
     * Returns the server's upload reply, or null for an empty path, for an unreadable file whose
     * error is logged, or for a non-zero result code.
     */
    public SollanorProto.SCUploadPicRet uploadSingle( String picPath, List<SollanorProto.PicTag> tags)
			throws PicMd5Exception, ConnectTimeoutException, HostnameResolutionException, SessionExpiryException, DecompressException, IOException {
        SollanorProto.SCUploadPicRet result = null;
        if (!TextUtils.isEmpty(picPath)) {
			FileInputStream fileInputStream = null;
			byte[] bytes = null;
			try {
				fileInputStream = new FileInputStream(new File(picPath));
				bytes = StreamUtil.readToEndAsArray(fileInputStream);
			} catch (FileNotFoundException e) {
				LogUtil.w(TAG, "upload pic : " + e.getLocalizedMessage());
			} catch (IOException e) {
				LogUtil.w(TAG, "upload pic: " + e.getLocalizedMessage());
			} finally {
				if (fileInputStream != null){
					try{fileInputStream.close();}catch(IOException e){}
				}
			}

			if (bytes == null) {
				LogUtil.w(TAG, "can't read data from image file:" + picPath);
			} else {
				result = uploadPic(bytes, tags);
			}
        }
        return result;
    }
    
	/**
	 * Throws NotSupportPicSizeException above PIC_SIZE before any packet is built; otherwise it
	 * sends all chunks and returns the parsed reply only when the header result is 0.
	 */
	private SollanorProto.SCUploadPicRet uploadPic(byte[] picData, List<SollanorProto.PicTag> tags)
			throws PicMd5Exception, DecompressException, ConnectTimeoutException, HostnameResolutionException, IOException, SessionExpiryException {
		SollanorProto.SCUploadPicRet picInfo = null;

		if(picData.length > PIC_SIZE){
			throw new NotSupportPicSizeException("图片大小不能超过2M!");
		}
			ByteBuffer picByte = java.nio.ByteBuffer.wrap(picData);
			List<SocketPacket> packets = buildPicPackets(mContext, msgHeader, tags, picByte);
			SollanorMessage.SollanorMsg dataRes = mUploadPicClient.performUploadPicSockets(packets);

			byte[] dataByte;
			if(dataRes.hasData()){
				dataByte = dataRes.getData().toByteArray();
			}else{
				dataByte = null;
			}
		NetworkResponse clientRes = new NetworkResponse(dataByte, dataRes.getDataHeader());

		    // Result 4 adds a LoginTokenRequest to the application request queue when a token
		    // exists, and this upload still returns null.
		    if(clientRes.headers.getResult() == 0){
        		picInfo = SollanorProto.SCUploadPicRet.parseFrom(clientRes.data);
			}else if(clientRes.headers.getResult() == 4) {
				/**
				 * result为4时，说明token过期。 //没有token时，说明未登陆过，可以不走重新请求token的流程
				 */
				if (!TextUtils.isEmpty(Profile.getToken())) {// 如果token不为空，就重新提交token请求
					LoginTokenRequest request = new LoginTokenRequest();
					SollaNorApplication.getRequestQueue().add(request);
				}
				LogUtil.w(TAG, "upload pic fail: permission error!");
			}else {
					LogUtil.w(TAG, "upload pic fail: result = " + clientRes.headers.getResult());
			}
		
		return picInfo;
	}

	@Deprecated
	public void setMsgHeader(SollanorMessage.MsgHeader msgHeader){
		this.msgHeader = msgHeader;
	}
}
