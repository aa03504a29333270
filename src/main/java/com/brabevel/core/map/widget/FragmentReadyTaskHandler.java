package com.brabevel.core.map.widget;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A Helper class which runs the given tasks either immediately if the associated lifecycle is
 * at the STARTED state, or enqueues them to be run when onStart() is called from the lifecycle
 * owner.
 */
public final class FragmentReadyTaskHandler {
    /**
     * Weakly held so queued work does not keep the fragment alive; once it is collected, every
     * later op is only queued.
     */
    private final WeakReference<LifecycleOwner> lifecycleOwner;
    private final Queue<Function0<Object>> operations;

    /**
     * Handles given operation.
     *
     * @param op The operation to be handled
     * @return The result of the given operation
     * if it's executed immediately. Null if enqueued.
     */
    @Nullable
    public final <T> T handle(@NotNull Function0<? extends T> op) {
        Intrinsics.checkParameterIsNotNull(op, "op");
        LifecycleOwner owner = this.lifecycleOwner.get();
        Lifecycle.State state;
        if(owner != null) {
            Lifecycle lifecycle = owner.getLifecycle();
            if(lifecycle != null) {
                // Assumes the owner's lifecycle is a LifecycleRegistry; any other Lifecycle
                // implementation makes this cast throw.
                state = ((LifecycleRegistry) lifecycle).getCurrentState();
                if(state != null) {
                    // this does not return true if the fragment.onStart has not been called yet
                    if(state.compareTo(Lifecycle.State.STARTED) >= 0) {
                        return op.invoke();
                    }
                }
            }
        }

        // A queued op's result is dropped, and the caller gets null as it would from an op that
        // returned null.
        this.operations.offer((Function0) op);
        return null;
    }

    /**
     * Constructor that instantiates a new Queue to hold the tasks to be handled.
     *
     * @param lifecycleOwner The {@link LifecycleOwner} whose {@link Lifecycle.State} is checked
     * for {@link Lifecycle.State#STARTED}
     */
    public FragmentReadyTaskHandler(@NotNull LifecycleOwner lifecycleOwner) {
        super();
        Intrinsics.checkParameterIsNotNull(lifecycleOwner, "lifecycleOwner");
        this.lifecycleOwner = new WeakReference<>(lifecycleOwner);
        // A concurrent queue, so ops may be offered from any thread while pending ones are
        // drained.
        this.operations = new ConcurrentLinkedQueue<>();
    }

    /**
     * Runs all the enqueued operations until the task queue is empty.
     * This should be called when the fragment's onStart() method is called.
     */
    public final void runPendingOperations() {
        // Ops are run in FIFO order on the calling thread. An op that enqueues another is also run
        // in this loop, and an op that throws stops the drain and leaves the rest queued.
        while(!operations.isEmpty()) {
            operations.poll().invoke();
        }
    }
}
