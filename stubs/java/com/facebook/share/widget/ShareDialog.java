/*
 * Stand-in for Facebook's share dialog (a social service): it shows nothing and records the last
 * content it was asked to share.
 */
package com.facebook.share.widget;

import androidx.fragment.app.Fragment;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static ShareLinkContent lastShown;

    public ShareDialog(Fragment fragment) {
    }

    public void show(ShareLinkContent content) {
        lastShown = content;
    }
}
