/*
 * Holds mutable static connection settings and the session keys; UploadPicTool reads ip and
 * shortcon_port for every packet it builds.
 */
package com.callarix.net;

import android.content.Context;
import android.text.TextUtils;

import com.callarix.net.shortconn.socket.Session;
import com.callarix.net.util.RSAUtil;
import com.callarix.net.util.RandomUtil;

public final class ServerConfig {
	public static final boolean LOG_ENABLE = false;

    public static final boolean DEVELOPER_MODE = false;
    public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";

    public static String rc4_key;
    public static byte[] rsa_pubKey;
    

    public static String ip = "server.example";

	public static int longcon_port = 9013;
    public static int shortcon_port = 9012;
    public static int pic_port = 80;

    
    
    /**
     * Runs its body only while rc4_key is null: it reuses the key stored in the session or, if
     * that is empty, takes a new one from RandomUtil.getRandom16, and loads the public key in the
     * same pass.
     */
    public static void initKey(Context con){
    	if(rc4_key == null){
    		rc4_key = Session.getSession().readRc4key();

			if(TextUtils.isEmpty(rc4_key)){
				rc4_key = RandomUtil.getRandom16();
			}

    		rsa_pubKey = RSAUtil.readPubKey(con);
    	}
    }
}
