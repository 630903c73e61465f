/*
 * Stand-in for the iText 5 class of the same name (com.itextpdf:itextpdf, AGPL, not used here): only
 * the members the app calls, handing the work on to OpenPDF (com.lowagie.text).
 */
package com.itextpdf.text;

public class Document {

    /** An A4 document. */
    private final com.lowagie.text.Document document = new com.lowagie.text.Document();

    /** The OpenPDF document behind this one, for the PdfWriter stand-in (not an iText member). */
    public com.lowagie.text.Document openPdfDocument() {
        return document;
    }

    public void open() {
        document.open();
    }

    public boolean add(Image image) throws DocumentException {
        try {
            return document.add(image.image);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** Finishes the PDF and closes the writer's stream. */
    public void close() {
        document.close();
    }
}
