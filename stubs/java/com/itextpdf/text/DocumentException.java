/*
 * Stand-in for the iText 5 class of the same name (com.itextpdf:itextpdf, AGPL, not used here): only
 * the members the app calls, handing the work on to OpenPDF (com.lowagie.text).
 */
package com.itextpdf.text;

public class DocumentException extends Exception {

    public DocumentException(Exception cause) {
        super(cause);
    }
}
