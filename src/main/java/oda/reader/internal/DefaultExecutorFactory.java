/*
 * Implements ExecutorFactory without adding any members of its own.
 */
package oda.reader.internal;

import com.tencent.mtt.oda.api.ExecutorFactory;

public class DefaultExecutorFactory implements ExecutorFactory {
}
