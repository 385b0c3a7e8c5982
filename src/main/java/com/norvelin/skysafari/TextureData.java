/*
 * Holds a texture reference with its width and height; constructors that omit the size leave width
 * and height at 0.
 */
package com.norvelin.skysafari;

public class TextureData {
    public int textureRef;
    public int width;
    public int height;

    public TextureData() {
    }

    public TextureData(int _textureRef) {
        this.textureRef = _textureRef;
    }

    public TextureData(int _textureRef, int _width, int _height) {
        this.textureRef = _textureRef;
        this.width = _width;
        this.height = _height;
    }
}
