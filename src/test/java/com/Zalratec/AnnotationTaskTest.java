/*
 * Runs two annotation tasks for different pages and expects each annotation to end up alone under
 * its own page index, giving exactly two map entries.
 */
package com.Zalratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.pdfium.PDFAnnotation;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class AnnotationTaskTest {

    @Test
    public void tasksLeaveEachAnnotationOnItsPage() throws Exception {
        AnnotationRenderer renderer = new AnnotationRenderer();
        PDFAnnotation first = new PDFAnnotation();
        PDFAnnotation second = new PDFAnnotation();
        new AnnotationTask(renderer, 0, first).run();
        new AnnotationTask(renderer, 3, second).run();
        // This relies on run() having left a worker on the renderer. Shutting the worker down and
        // waiting up to five seconds lets queued work finish before the map is read; a timeout
        // fails the assertion.
        renderer.worker.shutdown();
        assertTrue(renderer.worker.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList(first), renderer.annotations.get(0));
        assertEquals(Collections.singletonList(second), renderer.annotations.get(3));
        assertEquals(2, renderer.annotations.size());
    }
}
