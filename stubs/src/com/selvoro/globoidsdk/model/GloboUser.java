// Stand-in for the maker's sign-in SDK (com.selvoro.globoidsdk, not served by any registry):
// a signed-in user as the SDK hands it out.
package com.selvoro.globoidsdk.model;

public class GloboUser {
    private final String globoId;
    private final String glbId;
    private final String name;
    private final String email;
    private final String photoURL;

    public GloboUser(String globoId, String glbId, String name, String email, String photoURL) {
        this.globoId = globoId;
        this.glbId = glbId;
        this.name = name;
        this.email = email;
        this.photoURL = photoURL;
    }

    public String globoID() {
        return globoId;
    }

    public String getGlbId() {
        return glbId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhotoURL() {
        return photoURL;
    }
}
