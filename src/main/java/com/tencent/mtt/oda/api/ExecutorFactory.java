package com.tencent.mtt.oda.api;

/**
 * Handed from the host to the reader; the reader's default is DefaultExecutorFactory.
 */
public interface ExecutorFactory {
}
