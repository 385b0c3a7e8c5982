/*
 * Immutable value object grouping an image's metadata, thumbnail bitmap, duplicate flag with its
 * UUID, and a raw JSON string, all assigned once in the constructor.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;

public class PreviewModel {

    public final Bitmap thumbnail;
    public final AstroBinImageMetadata metadata;
    public final boolean duplicate;
    public final String duplicateUUID;
    public final String rawJson;

    /**
     * The json parameter is stored as rawJson, and arguments are kept as given, without null
     * checks.
     */
    public PreviewModel(final AstroBinImageMetadata metadata, final Bitmap thumbnail, final boolean duplicate, final String duplicateUUID, final String json) {
        this.metadata = metadata;
        this.thumbnail = thumbnail;
        this.duplicate = duplicate;
        this.duplicateUUID = duplicateUUID;
        this.rawJson = json;
    }
}
