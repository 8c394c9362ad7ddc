/*
 * Checks the share path. Launching MainActivity with a message opens a board titled with the
 * message's title, and picking a platform on the stub board toasts success. ShareAttrParse decodes
 * good messages and rejects bad ones. The manifest must declare the two reply activities under
 * fixed names.
 */
package com.jalvoto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The message form these tests use: a prefix, one '?', then t, c and u for the title, the
     * content and the link, each percent-encoded.
     */
    static final String MESSAGE = "x?t=Hi%20there&c=Body&u=link";

    @Test
    public void startShowsTheBoardOfTheLaunchMessage() {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(MESSAGE))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The board is the stub ShareAction's AlertDialog, titled with the decoded t value.
        assertEquals("Hi there", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void pickingAPlatformOnTheBoardToastsSuccess() {
        ShareManager share = new ShareManager();
        share.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        share.startShare(MESSAGE);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The item order follows the platforms handed to setDisplayList, so index 2 is WEIXIN and
        // the toast names it.
        assertArrayEquals(new CharSequence[] {"SINA", "QQ", "WEIXIN", "WEIXIN_CIRCLE"}, shadowOf(board).getItems());
        shadowOf(board).clickOnItem(2);
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageRules() {
        ShareAttrParse parse = new ShareAttrParse();
        // Decoding is form-style: '+' becomes a space and %2B a literal plus, so "A%2BB+c" gives
        // "A+B c".
        ShareAttr share = parse.getShareAttr("x?t=Hi%20there&c=A%2BB+c&u=http%3A%2F%2Fa.b%2Fc");
        assertEquals("Hi there", share.getTitle());
        assertEquals("A+B c", share.getContent());
        assertEquals("http://a.b/c", share.getUrl());
        // An empty message, one with no "x?" prefix, one with a second '?' or one with no u all
        // give null, not an attribute.
        assertNull(parse.getShareAttr(""));
        assertNull(parse.getShareAttr("t=a&c=b&u=c"));
        assertNull(parse.getShareAttr("x?t=a&c=b&u=c?d"));
        assertNull(parse.getShareAttr("x?t=a&c=b"));
        // A value the parser cannot read, such as "a=b" or the broken escape "100%", still yields
        // an attribute, but with a null title.
        assertNull(parse.getShareAttr("x?t=a=b&c=b&u=c").getTitle());
        assertNull(parse.getShareAttr("x?t=100%&c=b&u=c").getTitle());
    }

    @Test
    public void replyEntriesAreDeclaredUnderTheirFixedNames() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // getActivityInfo throws NameNotFoundException when an activity is not declared, so a
        // reply entry missing from the manifest or renamed fails the test.
        for (String name : new String[] {pkg + ".wxapi.WXEntryActivity", pkg + ".WBShareActivity"}) {
            assertEquals(name, RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName(pkg, name), 0).name);
        }
    }
}
