/*
 * Builds named worker threads for the executors in ThreadManager. A Builder supplies the base
 * name, and the factory fixes the thread group and name prefix once, when it is constructed.
 * newThread then numbers each thread and forces it to be non-daemon at minimum priority.
 */
package com.norvabex.sspsdk.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程命名/设置工厂类
 */
class NamedThreadFactory implements ThreadFactory {

    /**
     * Each factory has its own counter, so every prefix ends in pool-1; with name "download" the
     * threads are named "download- pool-11", "download- pool-12" and so on.
     */
    private final AtomicInteger poolNumber = new AtomicInteger(1);
    private ThreadGroup threadGroup = null;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private String namePrefix = null;

    private NamedThreadFactory(Builder builder) {
        SecurityManager s = System.getSecurityManager();
        // Threads join the security manager's group when one is installed, otherwise the group of
        // the thread that builds the factory.
        threadGroup = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = builder.name + "- pool-" + poolNumber.getAndIncrement();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(threadGroup,
                r,
                namePrefix + threadNumber.getAndIncrement(),
                0L);
        // New threads inherit daemon status and priority from the creating thread, so both are
        // reset explicitly.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (t.getPriority() != Thread.MIN_PRIORITY) {
            t.setPriority(Thread.MIN_PRIORITY);
        }
        return t;
    }

    public static final class Builder {

        private String name;

        private Builder() {
        }

        public NamedThreadFactory build() {
            return new NamedThreadFactory(this);
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }
    }
}
