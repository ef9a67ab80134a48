/*
 * Stand-in for the Facebook Android SDK's Profile, which cannot be had here: the signed-in user's
 * public profile. There is no current profile until a caller sets one with setCurrentProfile (as
 * with the real SDK's static setter); LoginManager.logOut clears it.
 */
package com.facebook;

import android.net.Uri;

public final class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String name;
    private final Uri linkUri;

    /**
     * The SDK's Profile also takes first, middle and last names; this one keeps only id, name and
     * link.
     */
    public Profile(String id, String name, Uri linkUri) {
        this.id = id;
        this.name = name;
        this.linkUri = linkUri;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The profile's page. */
    public Uri getLinkUri() {
        return linkUri;
    }

    /** The address of the profile picture at the given size (on an example host: nothing is fetched here). */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("http://graph.facebook.example/" + id + "/picture?width=" + width + "&height=" + height);
    }
}
