// Stand-in for the Simple Facebook library (com.sromku.simple.fb): small own code written from its
// callers, not the real library.
package com.sromku.simple.fb.utils;

public class PictureAttributes {
    public enum PictureType { SQUARE }

    int width, height;
    PictureType type;

    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
    public void setType(PictureType type) { this.type = type; }
}
