/*
 * Base for requests whose reply body is ignored. Parsing keeps only the status code and yields a
 * null result, which deliverResponse forwards to the listener when one is set. Subclasses still
 * supply the request body and header.
 */
package com.callarix.net.request;

import android.text.TextUtils;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.net.request.user.LoginTokenRequest;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.Request;
import com.callarix.net.shortconn.Response;

public abstract class NoBodyRequest extends Request<Object>{
    private final Response.Listener<Object> listener;    

    public NoBodyRequest(Response.Listener<Object> listener, Response.ErrorListener errorlistener) {
        super(errorlistener);
        this.listener = listener;   
        // The retry policy comes from the application context, so every subclass gets it from the
        // same source.
        this.setRetryPolicy(getRetryPolicy(SollaNorApplication.App));
    }
    
    public NoBodyRequest(Response.Listener<Object> listener){
        this(listener, null);
    }    


    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        // 登录校验失败时用已保存的 token 重新登录
        if(response.statusCode == 4){
            // Locking on Profile.class serializes the token check and the queueing of a re-login
            // with other code that locks the same class.
            synchronized (Profile.class) {  
                if (!TextUtils.isEmpty(Profile.getToken())) {
                    LoginTokenRequest request  = new LoginTokenRequest(this);
                    SollaNorApplication.getRequestQueue().add(request);
                }
            }
        }        
        // Status 4 still yields a success response; the re-login is only queued alongside it.
        return Response.success(response.statusCode, null, null);
    }

    @Override
    protected void deliverResponse(int statusCode, Object response) {
        if(listener != null){
            listener.onResponse(statusCode, response);
        }
    }
}
