/*
 * Carries one request's target host, port, header and body to SocketClient.
 */
package com.callarix.net.shortconn.socket;

import com.callarix.pb.SollanorMessage;

public class SocketPacket {

    public String uri;

    public int port;

    public SollanorMessage.MsgHeader msgHeader;

    public byte[] msgBody;

}
