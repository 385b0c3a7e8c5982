/*
 * Holds the fixed description of one downloadable data item: its key, title, text, source URL,
 * destination path, icon resource, compression and premium flags, and display order. downloadSize
 * is the only field that can change after construction.
 */
package com.norvelin.skysafari;

public class OnDemandDataEntry {
    private String key;
    private String title;
    private String description;
    private String downloadURL;
    private String destinationPath;
    private int drawableId;
    private long downloadSize;
    private boolean compressed;
    private boolean premiumOnly;
    private int order;

    public OnDemandDataEntry(String key, String title, String description, String downloadURL, String destinationPath, int drawableId, boolean compressed, boolean premiumOnly, int order) {
        this.key = key;
        this.title = title;
        this.description = description;
        this.downloadURL = downloadURL;
        this.destinationPath = destinationPath;
        this.drawableId = drawableId;
        this.compressed = compressed;
        this.premiumOnly = premiumOnly;
        this.order = order;

        // downloadSize starts at 0 and changes only through setDownloadSize; nothing in this class
        // measures it.
        this.downloadSize = 0;
    }

    public String getDescription() {
        return description;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getKey() {
        return key;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isPremiumOnly() {
        return premiumOnly;
    }

    /**
     * Stores any long as given, with no range check.
     */
    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }
}
