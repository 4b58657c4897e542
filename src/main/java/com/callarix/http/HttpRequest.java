/*
 * Runs one HTTP call and turns its outcome into a single response bean of type T. A subclass
 * performs the Retrofit call in prepareAndExecuteRequest. execute sends each outcome through
 * handleResponse, which calls onSuccess or onFailure and then posts the bean on the default
 * EventBus. Retrofit failures take a different route: the error handler from createErrorHandler
 * builds an error bean, dispatches it and rethrows the error. The shared isDealt flag lets execute
 * tell whether anything was dispatched. If nothing was, execute offers the exception to
 * onInterceptException or else dispatches a generic error bean.
 */
package com.callarix.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

/**
 * 网络请求基类
 *
 * @param <T> 约定返回结果Bean
 */
public abstract class HttpRequest<T extends HttpResponse> {
    protected final static String TAG = "Retrofit";

    // EndPoint设置
    protected String ENDPOINT;

    /**
     * Gson skips private and static fields, so the bean fields it reads and writes must be
     * non-private instance fields such as errcode and errmsg.
     */
    protected final static Gson GSON = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.PRIVATE, Modifier.STATIC).create();
    /**
     * Set by handleResponse, so it becomes true once any bean, success or error, has been
     * dispatched for this request.
     */
    private boolean isDealt;

    /**
     * 使用Eventbus
     */
    public void post() {
        // Posts the request object itself on the default bus; the response bean is posted later on
        // the same bus from handleResponse.
        EventBus.getDefault().post(this);
    }

    /**
     * 正式执行
     */
    public void execute(Context context) {
    	T t = null;
    	Exception exception = null;
    	try {
    		// When Retrofit fails, this throws only after the error handler has already dispatched
    		// an error bean, so isDealt is already true here.
    		t = prepareAndExecuteRequest(context);
		} catch (Exception e) {
			exception = e;
			e.printStackTrace();
		}
    	if(t != null) {
    		handleResponse(t);
    	} else if (exception == null){// 自己造一个成功结果
    	    t = newResponseInstanceManual();
    	    t.errcode = HttpResponse.Code.SUCC;
    		handleResponse(t);
    	}
    	// This is reached only when an exception was thrown and no bean was dispatched, for
    	// example when the subclass failed before Retrofit's error handler ran.
    	if(!isDealt){// 子类没有处理异常
    		if(onInterceptException(exception)){
    			return;
    		}
    		t = newResponseInstanceManual();
    		t.errcode = HttpResponse.Code.ERROR;
    		t.errmsg = HttpResponse.Msg.ERROR;
    		handleResponse(t);
    	}
    }
    /**
     * 统一处理
     * @param response
     */
    protected void handleResponse(T response){
    	isDealt = true;
    	if(response.errcode == HttpResponse.Code.SUCC){
    		onSuccess(response);
    	} else {
    		// If the server sends a failure code but no message, the text is looked up from the
    		// code. For example, 500 maps to Msg.INTERNAL_ERROR.
    		if(TextUtils.isEmpty(response.errmsg)){
    			Log.w(TAG, "服务器没有返回对应的错误消息提示:code-" + response.errcode);
    			response.errmsg = HttpResponse.getErrMsg(response.errcode);
    		}
    		onFailure(response);
    	}
    	EventBus.getDefault().post(response);
    }

    /**
     * 具体反正响应结果，执行获取子类预计的JSON返回类型
     *
     * @return 响应JSON数据
     */
    abstract protected T prepareAndExecuteRequest(Context context);

    /**
     * 初始化 Retrofit
     *
     * @return retrofit
     */
    protected RestAdapter getRestAdapter() {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setErrorHandler(createErrorHandler())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setConverter(new GsonConverter(GSON))
                .setEndpoint(ENDPOINT);
        return builder.build();
    }

    /**
     * 构造错误处理器
     *
     * @return 错误处理器
     */
    protected ErrorHandler createErrorHandler() {
        // Retrofit calls this for each failed call, so the error bean is dispatched here rather
        // than in execute.
        return new ErrorHandler() {
            @Override
            public Throwable handleError(RetrofitError retrofitError) {
                Log.e(TAG, retrofitError.getMessage());
                // 不管结果怎么样，应该回馈一个结果
                T t = newResponseInstanceManual();
                t.errcode = HttpResponse.Code.ERROR;
                t.errmsg = HttpResponse.Msg.ERROR;

                Throwable cause = retrofitError.getCause();
                if(cause != null){
                	// ConnectException and UnknownHostException both map to NETWORK_UNREACHABLE
                	// and timeouts map to SOCKET_TIMEOUT. Any other cause, or a null cause, keeps
                	// the generic ERROR code and message.
                	if(cause instanceof ConnectException){
                		t.errcode = HttpResponse.Code.NETWORK_UNREACHABLE;
                		t.errmsg = HttpResponse.Msg.NETWORK_UNREACHABLE;
                	} else if(cause instanceof SocketTimeoutException){
                		t.errcode = HttpResponse.Code.SOCKET_TIMEOUT;
                		t.errmsg = HttpResponse.Msg.SOCKET_TIMEOUT;
                	} else if(cause instanceof UnknownHostException){// 域名解析错误，还是网络错误
                		t.errcode = HttpResponse.Code.NETWORK_UNREACHABLE;
                		t.errmsg = HttpResponse.Msg.NETWORK_UNREACHABLE;
                	}
                }
                handleResponse(t);
                // Returning the error makes the service call throw it, which sends control back to
                // the catch block in execute.
                return retrofitError;
            }
        };
    }

    /**
     * 执行成功访问之后的操作
     *
     * @param response 结果集
     */
    protected void onFailure(T response) {

    }

    /**
     * 执行非成功访问之后的操作
     *
     * @param response 结果集
     */
    protected void onSuccess(T response) {

    }
    
    /**
     *自己拦截一些特定的网络错误，子类需要注意自己捕获所有的异常，并且在适当的时机回调{@link #onSuccess(HttpResponse)}或者{@link #onFailure(HttpResponse)}
     * @return 
     * 返回true时，框架不会自动创建一个默认返回结果。
     */
    protected boolean onInterceptException(Exception exception){
        return false;
    }

    /**
     * Hook ,如果要自己构建T类的对象，使用这个方法
     * 这种方式要求APIBean是公开的静态类
     */
    protected T newResponseInstanceManual(){
    	T t = null;
        // Reads the first type argument of the concrete class's direct superclass, for example
        // HttpResponse for DianPingCityRequest. That superclass must be parameterized, or the cast
        // fails.
        ParameterizedType pType = (ParameterizedType) this.getClass().getGenericSuperclass();  
        Class<T> clazz = (Class<T>) pType.getActualTypeArguments()[0] ; 
        try {
			t = clazz.newInstance();
		} catch (Exception e) {
			// On any instantiation failure the method logs and returns null, so T needs an
			// accessible no-argument constructor.
			Log.e(TAG, "创建实例时发生错误，请确保你的" + clazz.getName() + "为公开的静态内部类");
		}
		return t;
    }
}
