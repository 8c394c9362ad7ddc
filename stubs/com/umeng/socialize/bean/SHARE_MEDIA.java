/*
 * Stand-in for the Umeng social share SDK's platforms (not served here): the ones the app shows.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QQ, WEIXIN, WEIXIN_CIRCLE
}
