package com.facebook;

import android.net.Uri;

/**
 * Stand-in for Facebook's profile of the logged-in user.
 */
public class Profile {

    private static Profile current;

    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String name;
    private final Uri linkUri;

    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
        this.linkUri = linkUri;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /**
     * Only this field keeps the profile here, while Facebook's setCurrentProfile also saves it to
     * its cache and broadcasts the change.
     */
    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture?width=" + width + "&height=" + height);
    }
}
