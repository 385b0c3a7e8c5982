/*
 * Carries one DSS request: display size and name in, image size, URLs and path out.
 */
package com.norvelin.skysafari;

public class DSS_DownloadInfo {
    float displayHeight;
    float displayWidth;
    String downloadUrl;
    String downloadUrlFallback;
    float imageHeight;
    String imagePath;
    float imageWidth;
    String objectName;
    public DSS_DownloadInfo() {}
}
