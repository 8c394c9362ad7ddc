/*
 * Weibo share callback activity taken unchanged from the Umeng library.
 */
package com.jalvoto.activity;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
