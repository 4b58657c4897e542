/*
 * Plain holder for a Tencent Weibo app's credentials, tokens, user ids and token lifetime, read
 * and written through public fields.
 */
package com.sollanor.sharesdk.tencent.weibo;

public class WeiboBean {
    public String name;
    public String appKey;
    public String appSecret;
    public String redirectUri;
    public String accessToken;
    public String omasKey;
    public String omasToken;
    public String refreshToken;
    public String openId;
    public long expires_in;
    public String openKey;
}
