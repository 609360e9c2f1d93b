/*
 * Two strings, thumb and orignal, filled from the reply, with names matching their keys.
 */
package com.torritra.models.socialLogin;

import java.io.Serializable;

public class ProfilePictures implements Serializable {

    private String thumb;
    private String orignal;

    public String getThumb() {
        return thumb;
    }

    public String getOrignal() {
        return orignal;
    }
}
