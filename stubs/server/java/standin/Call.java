// Stand-in server: one decoded request as a command handler sees it.
package standin;

import com.callarix.pb.SollanorMessage.MsgHeader;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

public final class Call {
    public final int cmdId;
    public final MsgHeader header;
    public final byte[] body;
    /** The user the header's token belongs to, or null. */
    public final Long userId;

    Call(MsgHeader header, byte[] body, Long userId) {
        this.cmdId = header.getCmdId();
        this.header = header;
        this.body = body;
        this.userId = userId;
    }

    public <T> T body(Parser<T> parser) throws InvalidProtocolBufferException {
        return parser.parseFrom(body == null ? new byte[0] : body);
    }

    /** The caller's user id; a call without a valid token ends with status 4 (the app logs in again). */
    public long user() {
        if (userId == null) {
            throw new Reply.Status(4);
        }
        return userId;
    }
}
