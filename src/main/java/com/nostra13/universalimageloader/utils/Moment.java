/*
 * Lends one shared, lazily created target to callbacks and counts how many are using it. hold
 * creates the target for the first user and release disposes of it and clears it when the count
 * returns to zero. A new target is created on the next use. close blocks until no callback holds
 * the target. The synchronized subclass adds a second lock so that callbacks on the target run one
 * at a time.
 */
package com.nostra13.universalimageloader.utils;

public abstract class Moment<Target> {
    public abstract <Result> Result run(Fun<Target,Result> f);
    public abstract void run(Action<Target> f);
    public abstract void close();

    public interface Fun<Target,Result> {
        Result go(Target target);
    }

    public interface Action<Target> {
        void go(Target target);
    }

    public interface Creator<Target> {
        Target create();
    }

    public interface Disposer<Target> {
        void dispose(Target target);
    }

    public static class SingleMoment<Target>
    extends Moment<Target> {
        private Target target = null;

        /**
         * The number of run calls in progress; the target exists only while this is above zero.
         */
        private int holdCount = 0;

        /**
         * The instance itself is the monitor, so hold, release, and the wait in close share one
         * lock.
         */
        private final Object locker = this;

        private Creator<Target> creator;
        private Disposer<Target> disposer;

        public SingleMoment(Creator<Target> creator, Disposer<Target> disposer) {
            this.creator = creator;
            this.disposer = disposer;
        }

        private void hold() {
            synchronized (locker) {
                if (target == null) {
                    // Creation happens under the lock, so concurrent first users get the same
                    // target.
                    target = creator.create();
                }
                holdCount++;
            }
        }

        private void release() {
            synchronized (locker) {
                holdCount--;
                if (holdCount == 0) {
                    // The last release disposes of the target and wakes threads waiting in close.
                    disposer.dispose(target);
                    target = null;
                    try {
                        locker.notifyAll();
                    } catch (Exception e) {

                    }
                }
            }
        }

        @Override
        public void close() {
            synchronized (locker) {
                // Waits until every holder has released; after an interrupt the stack trace is
                // printed and waiting resumes. close itself does not dispose of anything.
                while (holdCount > 0) {
                    try {
                        locker.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public <Result> Result run(Fun<Target, Result> f) {
            // hold must come before the target is read and release must run in finally, or the
            // count would never return to zero and close would block.
            hold();
            try {
                return run(f, target);
            } finally {
                release();
            }
        }

        /**
         * A hook that subclasses override to wrap each callback.
         */
        protected <Result> Result run(Fun<Target, Result> f, Target target) {
            return f.go(target);
        }

        @Override
        public void run(Action<Target> f) {
            hold();
            try {
                run(f, target);
            } finally {
                release();
            }
        }

        protected void run(Action<Target> f, Target target) {
            f.go(target);
        }
    }

    public static class SynchronizedSingleMoment<Target> extends SingleMoment<Target> {
        /**
         * A separate lock from the one in the base class, so a slow callback does not block hold
         * or release for other threads.
         */
        private final Object targetLocker = new Object();

        public SynchronizedSingleMoment(Creator<Target> creator, Disposer<Target> disposer) {
            super(creator, disposer);
        }

        @Override
        protected <Result> Result run(Fun<Target, Result> f, Target target) {
            synchronized (targetLocker) {
                return super.run(f, target);
            }
        }

        @Override
        protected void run(Action<Target> f, Target target) {
            synchronized (targetLocker) {
                super.run(f, target);
            }
        }
    }
}
