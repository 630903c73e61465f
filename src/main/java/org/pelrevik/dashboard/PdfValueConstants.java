package org.pelrevik.dashboard;

/** Values put into the mails that share a generated PDF. */
public class PdfValueConstants {

    /** Default recipient offered when a PDF is shared; none is set. */
    public static final String userEmail = "";
}
