/*
 * Hands out one GameState factory through getProvider, read from a volatile static field that
 * starts as a pooled implementation. That implementation builds ThreadPoolExecutors of a fixed
 * size with an unbounded queue, then returns them in a wrapper that cannot be reconfigured.
 */
package app.executor;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorProvider {

    private static final GameState DEFAULT = new PooledExecutorFactory();

    private static volatile GameState provider = DEFAULT;

    public static GameState getProvider() {
        return provider;
    }

    private static class PooledExecutorFactory implements GameState {

        @Override
        @NonNull
        public ExecutorService newExecutorService(ThreadFactory threadFactory, ExecutorErrorHandler errorHandler) {
            // With one thread and a FIFO queue, tasks run one at a time in the order they were
            // submitted.
            return createExecutor(1, threadFactory, errorHandler);
        }

        @NonNull
        public ExecutorService createExecutor(
                int threads, ThreadFactory threadFactory, ExecutorErrorHandler errorHandler) {
            // Core and max sizes are equal, and the unbounded queue takes every extra task, so the
            // pool never grows beyond the requested thread count.
            ThreadPoolExecutor executor =
                    new ThreadPoolExecutor(
                            threads,
                            threads,
                            60L,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>(),
                            threadFactory);

            // Core threads also exit after 60 idle seconds, so an idle executor holds no threads.
            executor.allowCoreThreadTimeOut(true);
            // The wrapper keeps callers from casting back to change pool sizes or timeouts.
            return Executors.unconfigurableExecutorService(executor);
        }
    }
}
