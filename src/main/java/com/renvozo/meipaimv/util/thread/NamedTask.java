package com.renvozo.meipaimv.util.thread;

/**
 * A Runnable with a name: while it runs, the worker thread carries that name, which makes
 * traces and thread dumps readable. Subclasses put their work in {@link #execute()}.
 */
public abstract class NamedTask implements Runnable {

    private final String name;

    public NamedTask(String name) {
        this.name = name;
    }


    @Override
    public final void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(name);
        try {
            execute();
        } finally {
            thread.setName(oldName);
        }
    }

    public abstract void execute();
}
