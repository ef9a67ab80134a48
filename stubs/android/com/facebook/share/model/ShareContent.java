/*
 * Stand-in for the Facebook Android SDK's ShareContent, which cannot be had here: what
 * ShareDialog.show takes (a SharePhotoContent or a ShareLinkContent).
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
