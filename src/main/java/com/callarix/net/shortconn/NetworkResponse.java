package com.callarix.net.shortconn;

import com.callarix.net.ServerConfig;
import com.callarix.net.exception.DecompressException;
import com.callarix.net.util.GzipUtil;
import com.callarix.net.util.RC4Util;
import com.callarix.pb.SollanorMessage;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * A decoded reply: header and body decrypted with the session's RC4 key, the body gunzipped when
 * the header says it is compressed.
 */
public class NetworkResponse {

    /** The body, or null when the reply carried none. */
    public final byte[] data;

    /** The header's result (0 = OK). */
    public final int statusCode;

    public final SollanorMessage.MsgHeader headers;

    public NetworkResponse(byte[] rawData, ByteString rawDataHeader) throws DecompressException, InvalidProtocolBufferException {
        headers = SollanorMessage.MsgHeader.parseFrom(RC4Util.RC4Base(rawDataHeader.toByteArray(), ServerConfig.rc4_key));
        statusCode = headers.getResult();
        byte[] body = null;
        if (rawData != null) {
            body = RC4Util.RC4Base(rawData, ServerConfig.rc4_key);
            if (headers.getIsCompress()) {
                try {
                    body = GzipUtil.decompress(body);
                } catch (Exception e) {
                    throw new DecompressException("body decompress error!", e);
                }
            }
        }
        data = body;
    }
}
