/*
 * Builds a launch intent and starts MainActivity with it, adding the share message from the share
 * system property when one is given. For about five seconds it then runs the main looper and
 * prints each new dialog and toast. The dialogs and toasts counters keep how many were already
 * printed, so each one appears once.
 */
package com.jalvoto.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: starts the app under Robolectric, its host here, and prints each dialog and toast a
 * person would see. mvn test -Dtest=Launch -Dshare='x?t=Hi%20there&c=Body&u=http://example.com'
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String share = System.getProperty("share");
        // An empty property counts as absent, so the intent carries no data and the share is
        // handed a null data string.
        if (share != null && !share.isEmpty()) {
            intent.setData(Uri.parse(share));
        }
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        int dialogs = 0;
        int toasts = 0;
        // Five seconds for the update check.
        for (int i = 0; i < 50; i++) {
            // idle runs the main-thread tasks queued so far, including callbacks posted from
            // background work. The sleep gives that work time between rounds: 50 rounds of 100 ms
            // make the five seconds.
            shadowOf(Looper.getMainLooper()).idle();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // dialogs keeps its value across rounds, so only dialogs shown since the last round
            // are printed. The cast expects every shown dialog to be an AlertDialog.
            for (; dialogs < shown.size(); dialogs++) {
                print((AlertDialog) shown.get(dialogs));
            }
            // Only the latest toast's text is read, so when two toasts appear in one round only
            // the second is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(100);
        }
    }

    /**
     * Prints only the parts the dialog has: the title and message when they are not empty, the
     * items when it is a list dialog (getListView is non-null), and whichever of the positive and
     * negative buttons are visible.
     */
    static void print(AlertDialog dialog) {
        System.out.println("dialog:");
        if (!TextUtils.isEmpty(shadowOf(dialog).getTitle())) {
            System.out.println("  title: " + shadowOf(dialog).getTitle());
        }
        if (!TextUtils.isEmpty(shadowOf(dialog).getMessage())) {
            System.out.println("  message: " + shadowOf(dialog).getMessage());
        }
        if (dialog.getListView() != null) {
            System.out.println("  items: " + Arrays.toString(shadowOf(dialog).getItems()));
        }
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                System.out.println("  button: " + button.getText());
            }
        }
    }
}
