package com.obraren.content.utils;

/**
 * Starts the check of the ads sdk's source a content platform needs.
 */
public final class SourceCompat {

    private SourceCompat() {
    }

    public static ContentSourceInspector targetPlatform(String platform) {
        return new ContentSourceInspector(platform);
    }
}
