package com.Zalratec;

import com.tencent.pdfium.PDFAnnotation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class AnnotationRenderer {

    // Rendered annotations by page index; written only on the worker.
    final Map<Integer, List<PDFAnnotation>> annotations = new HashMap<>();
    ExecutorService worker;

    /** Readies the renderer before each task: starts the worker when it has none yet. */
    void prepare() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
    }
}
