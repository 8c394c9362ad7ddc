/*
 * Turns a share message shaped like a URL with a query string into a ShareAttr, taking the first
 * three query parameters as title, content and url and decoding each value.
 */
package com.jalvoto.activity;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ShareAttrParse {
    /* Query parameters are read by position: title, content, url */
    public ShareAttr getShareAttr(String share_message) {
        if(!TextUtils.isEmpty(share_message)){
            // Exactly one '?' is allowed; "page?a=1?b=2" splits into three parts and the whole
            // message yields null.
            String [] result = share_message.split("\\?");
            if(result!=null&&result.length==2){
                String params = result[1];
                if(!TextUtils.isEmpty(params)){
                    String[] paramlists = params.split("&");
                    // Parameters beyond the third are ignored, and fewer than three gives null.
                    if(paramlists!=null&&paramlists.length>=3){
                        ShareAttr share = new ShareAttr();
                        share.setTitle(parse(paramlists[0]));
                        share.setContent(parse(paramlists[1]));
                        share.setUrl(parse(paramlists[2]));
                        return share;
                    }
                }
            }
        }
        return null;
    }

    private String parse(String s) {
        String ss = null;
        if(!TextUtils.isEmpty(s)){
            // A value that itself contains '=' splits into more than two pieces, so that field
            // becomes null.
            String[] key_value = s.split("=");
            if(key_value!=null&&key_value.length==2){
                String v = key_value[1];
                if(!TextUtils.isEmpty(v)){
                    v = v.trim();
                    try {
                        // Decodes %XX escapes and turns '+' into a space; a malformed escape is
                        // caught here and the field stays null.
                        ss = URLDecoder.decode(v,"utf-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ss;
    }




}
