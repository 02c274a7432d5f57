package com.tencent.pdfium;

/**
 * Stand-in for the outside PDF library's annotation class, which is not to be had here. It has no
 * members, as none are called.
 */
public class PDFAnnotation {
}
