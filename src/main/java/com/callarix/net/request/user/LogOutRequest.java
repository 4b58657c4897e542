/*
 * Logs the current user out on the server under command 112 and, when the status is 0, clears the
 * local login through Profile.logout. The header reads the stored user id, token and GUID when it
 * is built, so they must still be set at that point.
 */
package com.callarix.net.request.user;

import android.content.Context;

import com.callarix.config.Profile;
import com.callarix.net.request.NoBodyRequest;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;

public class LogOutRequest extends NoBodyRequest {
    private final Context mContext;

    public LogOutRequest(Context context, Response.Listener<Object> listener) {
        super(listener);
        this.mContext = context.getApplicationContext();
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        // The profile is cleared only when the status is 0; any other status leaves the local
        // login in place.
        if (response.statusCode == 0) {
            // Takes the same lock as LoginHandler.refreshToken, so a logout and a token refresh
            // cannot interleave their Profile writes.
            synchronized (Profile.class) {
                Profile.logout(mContext);
            }
        }
        // Response parsing continues whether or not the profile was cleared.
        return super.parseNetworkResponse(response);
    }

    @Override
    protected byte[] getRequestBody() {
        return null;
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(112)
                .setUserId(Profile.getUserId(mContext))
                .setToken(Profile.getToken())
                .setGuid(Profile.getGUID(mContext));
    }
}
