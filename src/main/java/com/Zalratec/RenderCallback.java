package com.Zalratec;

import java.util.ArrayList;

/** Built with its task and run on the renderer's worker: renders the annotation on its page. */
class RenderCallback implements Runnable {

    final AnnotationTask task;

    RenderCallback(AnnotationTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.renderer.annotations.computeIfAbsent(task.pageIndex, page -> new ArrayList<>())
                .add(task.annotation);
    }
}
