/*
 * A profile answer holding the user's name, email and photo address as plain strings on top of
 * BaseResponse; every field stays null until its setter runs.
 */
package io.swagger.client.model;

public class ProfileResponse extends BaseResponse {

    private String name;
    private String email;
    private String photoUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
