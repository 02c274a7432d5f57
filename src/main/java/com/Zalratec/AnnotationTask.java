/*
 * Runnable holding a renderer, page index and annotation; running it prepares the renderer, then
 * queues a RenderCallback on the renderer's worker.
 */
package com.Zalratec;

import com.tencent.pdfium.PDFAnnotation;

class AnnotationTask implements Runnable {

    final AnnotationRenderer renderer;
    final int pageIndex;
    final PDFAnnotation annotation;

    AnnotationTask(AnnotationRenderer renderer, int pageIndex, PDFAnnotation annotation) {
        this.renderer = renderer;
        this.pageIndex = pageIndex;
        this.annotation = annotation;
    }

    @Override
    public void run() {
        // Prepare the renderer, then hand the follow-up work to its worker
        renderer.prepare();
        // The callback receives this task itself, so it carries the same renderer, page index and
        // annotation.
        renderer.worker.submit(new RenderCallback(this));
    }
}
