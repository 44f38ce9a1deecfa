package org.videolan.vlc;

/**
 * The media library of the app (one per process).
 */
public class MediaLibrary {

    private static MediaLibrary sInstance;

    private MediaLibrary() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized MediaLibrary getInstance() {
        if (sInstance == null)
            sInstance = new MediaLibrary();
        return sInstance;
    }
}
