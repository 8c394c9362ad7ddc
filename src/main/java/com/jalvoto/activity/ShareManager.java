/*
 * Accepts a share message string, parses it into a ShareAttr and passes it through a main-thread
 * Handler that opens the share panel for four platforms, with the app icon as the image.
 * setActivity must be called before startShare, because it creates the handler that startShare
 * posts to. The shared listener reports each outcome as a toast on the current activity.
 */
package com.jalvoto.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareManager {

    Activity mActivity;
    Handler mHandler;
    ShareAttrParse mParse;

    public void setActivity(Activity act) {
        mActivity = act;
        if(mHandler==null){
            // The handler is created only once; later setActivity calls just swap mActivity, which
            // handleMessage reads when each message runs.
            mHandler = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    ShareAttr current_share = (ShareAttr)msg.obj;
                    UMImage image = new UMImage(mActivity, R.drawable.ic_launcher);
                    new ShareAction(mActivity).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withTitle(current_share.getTitle())
                            .withText(current_share.getContent())
                            .withMedia(image)
                            .withTargetUrl(current_share.getUrl())
                            .setCallback(umShareListener).open();
                }
            };
        }
    }



    public void startShare(String share_message) {
        if(mParse==null){
            mParse = new ShareAttrParse();
        }
        ShareAttr current_share = mParse.getShareAttr(share_message);
        // A message that cannot be parsed is dropped with no feedback to the user.
        if(current_share!=null){
            Message message = Message.obtain();
            message.obj = current_share;
            // Posting lets startShare be called from any thread, while the panel is still built on
            // the main thread.
            mHandler.sendMessage(message);
        }
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);
            // The favorites target gets a "saved" toast, and every other platform gets a "shared"
            // toast.
            if(platform.name().equals("WEIXIN_FAVORITE")){
                Toast.makeText(mActivity,platform + " 收藏成功啦",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(mActivity,platform + " 分享成功啦",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mActivity,platform + " 分享失败啦",Toast.LENGTH_SHORT).show();
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity,platform + " 分享取消了",Toast.LENGTH_SHORT).show();
        }
    };

}
