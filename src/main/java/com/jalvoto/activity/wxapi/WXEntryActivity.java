/*
 * WeChat callback activity taken unchanged from the Umeng library.
 */
package com.jalvoto.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
