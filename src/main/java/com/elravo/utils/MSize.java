package com.elravo.utils;

import android.util.Size;

/**
 * A mutable width x height, used to fit camera sizes to the screen.
 */
public class MSize {

    private int w;
    private int h;

    public MSize(int w, int h) {
        this.w = w;
        this.h = h;
    }

    public MSize(MSize src) { this(src.w, src.h); }

    public MSize(Size src) { this(src.getWidth(), src.getHeight()); }

    public int getWidth() { return w; }

    public int getHeight() { return h; }

    public MSize Rotate() { return new MSize(h, w); }

    public void RotateSelf() {
        int t = w;
        w = h;
        h = t;
    }

    public double AspectRatio() { return (double) w / h; }

    /**
     * Gives this size the aspect ratio w/h = ratio: keep_area keeps about the same pixel count,
     * otherwise the side that is too long is shrunk.
     */
    public void Ajust(double ratio, boolean keep_area) {
        if (keep_area) {
            double area = (double) w * h;
            w = (int) Math.round(Math.sqrt(area * ratio));
            h = (int) Math.round(Math.sqrt(area / ratio));
        } else if (AspectRatio() > ratio) {
            w = (int) Math.round(h * ratio);
        } else {
            h = (int) Math.round(w / ratio);
        }
    }

    /**
     * Scales this size, keeping its aspect ratio, to cover the box (cover) or to fit inside it.
     */
    public void Adjust(MSize box, boolean cover) {
        double ratio = AspectRatio();
        if ((box.AspectRatio() > ratio) == cover) {
            w = box.w;
            h = (int) Math.round(box.w / ratio);
        } else {
            h = box.h;
            w = (int) Math.round(box.h * ratio);
        }
    }

    /**
     * Distance to a candidate size: the squared aspect ratio difference, weighted so that a size
     * of the same shape wins, plus the squared relative differences of width and height.
     */
    public double Variance(Size s) {
        double dr = AspectRatio() - (double) s.getWidth() / s.getHeight();
        double dw = (double) (s.getWidth() - w) / w;
        double dh = (double) (s.getHeight() - h) / h;
        return 10 * dr * dr + dw * dw + dh * dh;
    }

    @Override
    public String toString() { return w + "x" + h; }
}
