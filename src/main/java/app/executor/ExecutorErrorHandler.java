package app.executor;

/** Told of an error that a task of an executor service threw. */
public interface ExecutorErrorHandler {
}
