/*
 * Builds and reads the protobuf messages exchanged with the server. Outgoing requests and
 * heartbeats carry the current session id and a header run through RC4Util.RC4Base with
 * ServerConfig.rc4_key. Request bodies go through GzipUtil first when the header asks for
 * compression. The session request instead sends its header as plain bytes and the shared key
 * RSA-encrypted. Incoming bytes are checked and cut using the 3-byte frame: marker 15 plus a
 * big-endian total length. Received headers and bodies are passed back through RC4Base before
 * parsing.
 */
package com.callarix.net.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.callarix.config.Profile;
import com.callarix.net.ServerConfig;
import com.callarix.net.exception.DecompressException;
import com.callarix.net.shortconn.socket.Session;
import com.callarix.net.shortconn.socket.SocketPacket;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SollaNorMsgUtil {
    public static SollanorMessage.SollanorMsg createRequestMsg(SocketPacket socket) {
        SollanorMessage.SollanorMsg.Builder builder = SollanorMessage.SollanorMsg.newBuilder();
        builder.setSessionId(Session.getSession().value());
        // The header is always encrypted. The body is added only when present, and is compressed
        // before encryption when the header's compress flag is set.
        byte[] dataHeader = RC4Util.RC4Base(socket.msgHeader.toByteArray(), ServerConfig.rc4_key);
        builder.setDataHeader(ByteString.copyFrom(dataHeader));	//数据头
        if(socket.msgBody != null) {
            byte[] dataBody = null;
            if (socket.msgHeader.getIsCompress()) {
                try {
                    dataBody = GzipUtil.compress(socket.msgBody);
                } catch (Exception e) {
                    // A compression failure is only printed, and the code carries on to the
                    // encryption step with whatever dataBody holds.
                    e.printStackTrace();
                }

                dataBody = RC4Util.RC4Base(dataBody, ServerConfig.rc4_key);
            } else {
                dataBody = RC4Util.RC4Base(socket.msgBody, ServerConfig.rc4_key);
            }
            builder.setData(ByteString.copyFrom(dataBody));	//数据体
        }
        return builder.build();
    }

    public static SollanorMessage.SollanorMsg createSessionMsg(int clientVersionCode){

        SollanorMessage.SollanorMsg.Builder msgBuilder = SollanorMessage.SollanorMsg.newBuilder();

        SollanorMessage.MsgHeader.Builder builder = SollanorMessage.MsgHeader.newBuilder();
        // Fixed header values for the session request: sequence 1, command 1, no compression, user
        // id 0, guid -1. It has no session id.
        builder.setSeqNo(1);
        builder.setCmdId(1);
        builder.setIsCompress(false);
        builder.setUserId(0L);
        builder.setDeviceType(2);
        builder.setClientver(clientVersionCode);
        builder.setGuid(-1L);
        msgBuilder.setDataHeader(ByteString.copyFrom(builder.build().toByteArray()));	//数据头，不加密

        SollanorProto.CSConnect.Builder builder2 = SollanorProto.CSConnect.newBuilder();
        builder2.setCver(clientVersionCode);
        try {
            // The assert runs only with assertions enabled; a null key otherwise surfaces as an
            // exception caught below, and tempk is left unset.
            assert(ServerConfig.rc4_key != null && ServerConfig.rsa_pubKey != null);
            builder2.setTempk(ByteString.copyFrom(RSAUtil.encryptByPublicKey(ServerConfig.rc4_key.getBytes(), ServerConfig.rsa_pubKey)));	//数据体，rsa公钥加密
        } catch (Exception e) {
            e.printStackTrace();
        }

        msgBuilder.setData(ByteString.copyFrom(builder2.build().toByteArray()));

        return msgBuilder.build();
    }

    /**
     * Heartbeat frames carry only an encrypted header, built by createMsgHeader with the given
     * sequence number, and no body.
     */
    public static ByteBufferList createHeartBeatPacket(Context context, int seqNo){
        SollanorMessage.SollanorMsg.Builder heartBeatBuilder = SollanorMessage.SollanorMsg.newBuilder();
        heartBeatBuilder.setSessionId(Session.getSession().value());
        byte[] dataHeader = RC4Util.RC4Base(createMsgHeader(context, seqNo).toByteArray(), ServerConfig.rc4_key);
        heartBeatBuilder.setDataHeader(ByteString.copyFrom(dataHeader));	//数据头

        byte[] hbBytes = heartBeatBuilder.build().toByteArray();
        ByteBuffer bb = ByteBufferList.obtain(hbBytes.length + 3);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put((byte) 15);
        // Same frame as the upload path; the returned list holds one flipped buffer ready to
        // write.
        bb.putShort((short) (hbBytes.length + 3));
        bb.put(hbBytes);
        ((Buffer) bb).flip();
        ByteBufferList bbl = new ByteBufferList();
        bbl.add(bb);

        return bbl;
    }

    public static SollanorMessage.MsgHeader createMsgHeader(Context mContext,int seqNo) {
        SollanorMessage.MsgHeader.Builder builder = SollanorMessage.MsgHeader.newBuilder();
        // Command 2 with compression on; user id, token and guid come from Profile.
        builder.setClientver(getVersionCode(mContext))// Version
                .setCmdId(2)// cmdID
                .setUserId(Profile.getUserId(mContext))// userID
                .setDeviceType(2)// 设置设备类型
                .setToken(Profile.getToken())// Token
                .setIsCompress(true)// 需要压缩
                .setSeqNo(seqNo)// SeqNo
                .setGuid(Profile.getGUID(mContext));// GUID
        return builder.build();
    }

    public static boolean hasCompletedPacket(ByteBufferList data){
        boolean r = false;

        // A frame needs more than the 3 header bytes, so a bare header returns false.
        if(3 < data.remaining()){
            byte[] temp = data.peekBytes(data.remaining());
            if(15 == temp[0]){
                // 长度字段包含3字节的包头
                int length = ByteUtil.byteToShort(Arrays.copyOfRange(temp, 1, 3)) & 0xFFFF;
                if(length <= temp.length){
                    r = true;
                }
            }
        }
        return r;
    }

    public static SollanorMessage.SollanorMsg parseCompletedPacket(ByteBufferList bbl) throws InvalidProtocolBufferException {

        SollanorMessage.SollanorMsg msg = null;
        byte[] temp = bbl.getAllByteArray();
        if(15 == temp[0]){
            int length = ByteUtil.byteToShort(Arrays.copyOfRange(temp, 1, 3)) & 0xFFFF;
            if(length <= temp.length){
                // Only the first frame is parsed, from byte 3 up to its declared length; extra
                // bytes are ignored. A wrong marker or a short buffer returns null.
                byte[] bytes = Arrays.copyOfRange(temp, 3, length);
                msg = SollanorMessage.SollanorMsg.parseFrom(bytes);
            }
        }
        return msg;
    }

    public static SollanorMessage.MsgHeader parseMsgHeader(SollanorMessage.SollanorMsg msg)throws InvalidProtocolBufferException {
        if(msg == null) return null;
        byte[] temp = RC4Util.RC4Base(msg.getDataHeader().toByteArray(), ServerConfig.rc4_key); 
        return SollanorMessage.MsgHeader.parseFrom(temp);
    }

    @SuppressWarnings("unchecked")
    public static <T extends GeneratedMessageLite> T parseUserNotifyBody(
            SollanorMessage.SollanorMsg msg,
            boolean isCompress,
            GeneratedMessageLite t
            ) throws DecompressException, InvalidProtocolBufferException, InstantiationException, IllegalAccessException{

        GeneratedMessageLite body = null;

        // Returns null when there is no message or it has no data. Otherwise the data is
        // decrypted, then gunzipped when isCompress is true, with any decompress failure reported
        // as DecompressException.
        if(msg != null && msg.hasData()){
            byte[] newData = RC4Util.RC4Base(msg.getData().toByteArray(), ServerConfig.rc4_key);

            if(isCompress){
                try {
                    newData = GzipUtil.decompress(newData);
                } catch (Exception e) {
                    throw new DecompressException("body decompress error!");
                }
            }
            // The target type comes from the prototype t: its default instance supplies a builder
            // that parses the bytes, and the result is cast unchecked to T.
            body = (GeneratedMessageLite)t.getDefaultInstanceForType()
                    .newBuilderForType()
                    .mergeFrom(newData).build();

        }
        return (T)body;
    }

    /**
     * Same lookup as in the upload client: the package versionCode, or 0 if the lookup throws.
     */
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
}
