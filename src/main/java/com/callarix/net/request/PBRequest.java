/*
 * Base for protobuf requests. parseNetworkResponse builds a T from the reply bytes using the
 * prototype passed to the constructor, then runs the refreshdb hooks. It returns the status code
 * with the message, and deliverResponse hands both to the listener. Subclasses override refreshdb
 * to write reply data locally, and they supply the body and header.
 */
package com.callarix.net.request;

import android.text.TextUtils;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.user.LoginTokenRequest;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.ParseError;
import com.callarix.net.shortconn.Request;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.google.protobuf.GeneratedMessageLite;

public abstract class PBRequest<T extends GeneratedMessageLite> extends Request<T> {

    /**
     * Only its default instance is used, as a factory for a builder of the reply type. It must be
     * of T's type, because the unchecked cast cannot check this.
     */
    private final GeneratedMessageLite type;
    private Response.Listener<T> listener;

    public PBRequest(GeneratedMessageLite type,
            Response.Listener<T> listener) {
        this(type, listener, null);
    }

    public PBRequest(GeneratedMessageLite type,
            Response.Listener<T> listener, Response.ErrorListener errorlistener) {
        super(errorlistener);
        this.listener = listener;
        this.type = type;
        this.setRetryPolicy(getRetryPolicy(SollaNorApplication.App));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response)
            throws ParseError {
        T ret = null;
        if (response.data != null) {
            try {
                // Any exception is wrapped in a ParseError, including one thrown by a subclass's
                // refreshdb, so a failed local write reports the whole reply as unparseable.
                ret = (T) type.getDefaultInstanceForType().newBuilderForType()
                        .mergeFrom(response.data).build();
                refreshdb(response.statusCode, response.headers, ret);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ParseError(e, "包体解析异常");
            }
        } else if (response.statusCode == 4) {
            // 登录校验失败时用已保存的 token 重新登录
            synchronized (Profile.class) {
                // A re-login is queued only when a token is stored and only when the status-4
                // reply has no body; a status-4 reply with a body takes the parse path instead.
                if (!TextUtils.isEmpty(Profile.getToken())) {
                    LoginTokenRequest request = new LoginTokenRequest(this);
                    SollaNorApplication.getRequestQueue().add(request);
                }
            }
        }

        // refreshdb2 runs for status 0 whether or not a body arrived, and after refreshdb when one
        // did; for example, a success reply with no body calls only refreshdb2.
        if (response.statusCode == 0) {
            refreshdb2(response.statusCode, response.headers);
        }
        // ret stays null when no body came, so listeners must handle a null message for any
        // status.
        return Response.success(response.statusCode, ret, null);
    }

    @Override
    protected void deliverResponse(int statusCode, T response) {
        if (listener != null) {
            listener.onResponse(statusCode, response);
        }
    }

    protected void refreshdb(int statusCode, SollanorMessage.MsgHeader header, T body) {

    }

    protected void refreshdb2(int statusCode, SollanorMessage.MsgHeader header) {

    }

    /**
     * Lets a subclass replace the listener after construction; deliverResponse reads the field at
     * delivery time.
     */
    protected void setListener(Response.Listener<T> listener) {
        this.listener = listener;
    }
}
