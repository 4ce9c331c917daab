/*
 * Pairs an emoticon's text code with its drawable resource id, so a code found in text can be
 * swapped for its image.
 */
package com.norrivo.entity;

/**
 * An emoticon: its code in text, e.g. "{:1:}", and its drawable.
 */
public class FaceItem {
    private String faceName;
    /**
     * An int resource id; it reads 0 when never set.
     */
    private int faceRes;

    public String getFaceName() {
        return faceName;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }

    public int getFaceRes() {
        return faceRes;
    }

    public void setFaceRes(int faceRes) {
        this.faceRes = faceRes;
    }
}
