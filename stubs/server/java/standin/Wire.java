// Stand-in server (the app's servers can't be had here): the wire format of the app's connections.
// A frame is 0x0F, a big-endian uint16 length that counts the 3-byte head, then a SollanorMsg.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

final class Wire {
    static final int MAX_FRAME = 32767;

    private Wire() {
    }

    /** Reads one frame's SollanorMsg bytes, or null at the end of the stream. */
    static byte[] readFrame(InputStream in) throws IOException {
        int head = in.read();
        if (head < 0) {
            return null;
        }
        if (head != 0x0F) {
            throw new IOException("bad frame head " + head);
        }
        DataInputStream data = new DataInputStream(in);
        int len;
        try {
            len = data.readUnsignedShort();
        } catch (EOFException e) {
            return null;
        }
        byte[] body = new byte[len - 3];
        data.readFully(body);
        return body;
    }

    static void writeFrame(OutputStream out, byte[] msg) throws IOException {
        int len = msg.length + 3;
        if (len > MAX_FRAME) {
            throw new IOException("frame of " + len + " bytes is over the client's limit");
        }
        byte[] frame = new byte[len];
        frame[0] = 0x0F;
        frame[1] = (byte) (len >> 8);
        frame[2] = (byte) len;
        System.arraycopy(msg, 0, frame, 3, msg.length);
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    /** RC4 keyed with the key's bytes; the keystream restarts for every field. */
    static byte[] rc4(byte[] data, String key) {
        byte[] k = key.getBytes();
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bytes);
        gz.write(data);
        gz.close();
        return bytes.toByteArray();
    }

    static byte[] gunzip(byte[] data) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
