/*
 * Checks that the provider's executor runs submitted work on a thread from the caller's factory.
 * The factory records the thread it makes, and the task returns its current thread so the two can
 * be compared.
 */
package app.executor;

import static org.junit.Assert.assertSame;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExecutorProviderTest {

    @Test
    public void runsTaskOnThreadOfTheGivenFactory() throws Exception {
        Thread[] made = new Thread[1];
        ExecutorService executor = ExecutorProvider.getProvider().newExecutorService(r -> {
            made[0] = new Thread(r, "given");
            return made[0];
        }, new ExecutorErrorHandler() { });
        Future<Thread> ran = executor.submit(Thread::currentThread);
        assertSame(made[0], ran.get(5, TimeUnit.SECONDS));
        executor.shutdown();
    }
}
