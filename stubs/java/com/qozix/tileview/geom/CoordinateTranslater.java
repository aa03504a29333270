/* Stand-in for the tile-view library's coordinate translater (com.qozix.tileview, not served
 * here): written from the positioning SDK's map canvas. Maps the caller's coordinates (bounds set
 * by defineBounds, e.g. 0..1) to content pixels and back. */
package com.qozix.tileview.geom;

import android.graphics.Matrix;

public class CoordinateTranslater {

    public double originX, originY, extentX = 1, extentY = 1;

    public int sizeX, sizeY;

    public void setBounds(double left, double top, double right, double bottom) {
        originX = left;
        originY = top;
        extentX = right - left;
        extentY = bottom - top;
    }

    public void setSize(int width, int height) {
        sizeX = width;
        sizeY = height;
    }

    /** Content pixel at scale 1. */
    public float translateX(double x) { return (float) ((x - originX) / extentX * sizeX); }

    public float translateX(float x) { return translateX((double) x); }

    public float translateY(double y) { return (float) ((y - originY) / extentY * sizeY); }

    public float translateY(float y) { return translateY((double) y); }

    /** Content pixel at the given scale. */
    public float pixelX(double x, float scale) { return translateX(x) * scale; }

    public float pixelY(double y, float scale) { return translateY(y) * scale; }

    public double coordinateX(float pixelX, float scale) { return pixelX / scale / sizeX * extentX + originX; }

    public double coordinateY(float pixelY, float scale) { return pixelY / scale / sizeY * extentY + originY; }

    /** Content pixel at the given scale of (x, y) once the map is turned by degrees about its middle. */
    public float[] toScreen(float x, float y, float scale, int degrees) {
        float[] point = { pixelX(x, scale), pixelY(y, scale) };
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees, pixelX(originX + extentX / 2, scale), pixelY(originY + extentY / 2, scale));
        matrix.mapPoints(point);
        return point;
    }
}
