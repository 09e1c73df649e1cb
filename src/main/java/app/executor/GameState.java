/*
 * Declares one factory method that returns a non-null executor service built from a given thread
 * factory and error handler.
 */
package app.executor;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/** Builds the executor services that ExecutorProvider hands out. */
public interface GameState {

    @NonNull
    ExecutorService newExecutorService(ThreadFactory threadFactory, ExecutorErrorHandler errorHandler);
}
