/*
 * Stand-in for Google Play services' Plus Person: not the real library. The stand-in account's
 * person has a display name and an image, and no cover.
 */
package com.google.android.gms.plus.model.people;

public class Person {

    public interface Image {
        String getUrl();
    }

    public interface Cover {
        CoverPhoto getCoverPhoto();

        interface CoverPhoto {
            String getUrl();
        }
    }

    private final String mDisplayName;
    private final String mImageUrl;

    public Person(String displayName, String imageUrl) {
        mDisplayName = displayName;
        mImageUrl = imageUrl;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Image getImage() {
        return new Image() {
            @Override
            public String getUrl() {
                return mImageUrl;
            }
        };
    }

    public Cover getCover() {
        return null;
    }
}
