/*
 * Stand-in for the iText 5 class of the same name (com.itextpdf:itextpdf, AGPL, not used here): only
 * the members the app calls, handing the work on to OpenPDF (com.lowagie.text).
 */
package com.itextpdf.text;

import java.io.IOException;
import java.net.MalformedURLException;

public class Image {

    final com.lowagie.text.Image image;

    private Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    /** An image from the bytes of a PNG, JPEG, GIF, BMP or TIFF file. */
    public static Image getInstance(byte[] bytes) throws BadElementException, MalformedURLException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(bytes));
        } catch (com.lowagie.text.BadElementException e) {
            throw new BadElementException(e);
        }
    }

    public void scaleAbsolute(float width, float height) {
        image.scaleAbsolute(width, height);
    }
}
