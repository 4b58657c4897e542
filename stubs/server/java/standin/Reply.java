// Stand-in server: what a command handler answers: a status code, an optional body, header fields to echo.
package standin;

import com.google.protobuf.MessageLite;

public final class Reply {
    public final int result;
    public final MessageLite body;
    Long userId;
    String token;

    private Reply(int result, MessageLite body) {
        this.result = result;
        this.body = body;
    }

    public static Reply ok(MessageLite body) {
        return new Reply(0, body);
    }

    public static Reply of(int result, MessageLite body) {
        return new Reply(result, body);
    }

    public static Reply status(int result) {
        return new Reply(result, null);
    }

    /** Sets userId and token in the reply header (LoginToken reads them there). */
    public Reply withUser(long userId, String token) {
        this.userId = userId;
        this.token = token;
        return this;
    }

    /** Thrown by a handler to answer a bare status code. */
    public static final class Status extends RuntimeException {
        public final int result;

        public Status(int result) {
            super("status " + result, null, false, false);
            this.result = result;
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }
}
