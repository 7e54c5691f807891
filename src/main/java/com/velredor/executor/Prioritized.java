package com.velredor.executor;

/**
 * Implemented by tasks that carry a priority.
 */
public interface Prioritized {

    /**
     * @return The priority for this Runnable.
     */
    public int getPriority();
}
