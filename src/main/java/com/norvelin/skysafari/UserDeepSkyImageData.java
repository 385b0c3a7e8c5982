/*
 * Holds one user image's key, thumbnail and full URLs, angular width and height in radians, and a
 * DeepSkyImageData, exposed both as public fields and through matching getters and setters that
 * assign without checks.
 */
package com.norvelin.skysafari;

/**
 * User Images Data Model.
 * This class holds a reference to an image and the things in it.
 */
public class UserDeepSkyImageData {

  public String key;
  /**
   * Starts as a fresh instance, so getImageData returns non-null until setImageData is given null.
   */
  public DeepSkyImageData imageData = new DeepSkyImageData();
  public String urlThumb;
  public String urlFull;
  public double widthRadians;
  public double heightRadians;


  /**
   * Leaves every other field at its default, which is null strings and 0.0 sizes.
   */
  public UserDeepSkyImageData() {

  }

  public double getHeightRadians() {
    return heightRadians;
  }

  public DeepSkyImageData getImageData() {
    return imageData;
  }

  public String getKey() {
    return key;
  }

  public String getUrlFull() {
    return urlFull;
  }

  public String getUrlThumb() {
    return urlThumb;
  }

  public double getWidthRadians() {
    return widthRadians;
  }

  public void setHeightRadians(double heightRadians) {
    this.heightRadians = heightRadians;
  }

  public void setImageData(DeepSkyImageData imageData) {
    this.imageData = imageData;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setUrlFull(String urlFull) {
    this.urlFull = urlFull;
  }

  public void setUrlThumb(String urlThumb) {
    this.urlThumb = urlThumb;
  }

  public void setWidthRadians(double widthRadians) {
    this.widthRadians = widthRadians;
  }
}
