/*
 * Holds an openid with a getter and no setter.
 */
package com.teltador.xingdyg.wxapi;

/**
 * 微信sns/oauth2/access_token返回的用户信息
 */
public class WXInfoModle {
    private String openid;

    public String getOpenid() {
        return openid;
    }
}
