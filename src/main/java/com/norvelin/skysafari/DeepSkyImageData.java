/*
 * Holds the placement data for one deep-sky image: the object it belongs to, its right ascension
 * and declination, position angle, scale, width and height, and its texture. All fields are public
 * and start at zero or null. Each has a matching getter and setter that only read or assign it,
 * with no checks or conversions, so values keep whatever units the caller gives them.
 */
package com.norvelin.skysafari;

public class DeepSkyImageData {
    public SkyObjectID object = null;
    public double positionAngle = 0.0;
    public double ra = 0.0;
    public double dec = 0.0;
    public double scale = 0.0;
    public int width = 0;
    public int height = 0;
    public TextureData texture = null;

    public double getDec() {
        return dec;
    }

    public int getHeight() {
        return height;
    }

    public SkyObjectID getObject() {
        return object;
    }

    public double getPositionAngle() {
        return positionAngle;
    }

    public double getRa() {
        return ra;
    }

    public double getScale() {
        return scale;
    }

    public TextureData getTexture() {
        return texture;
    }

    public int getWidth() {
        return width;
    }


    public void setDec(double d) {
        this.dec = d;
    }

    public void setHeight(int h) {
        this.height = h;
    }

    public void setObject(SkyObjectID object) {
        this.object = object;
    }

    public void setPositionAngle(double pa) {
        this.positionAngle = pa;
    }

    public void setRa(double ra) {
        this.ra = ra;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setTexture(TextureData tex) {
        this.texture = tex;
    }

    public void setWidth(int w) {
        this.width = w;
    }
}
