/*
 * Adapts up to three Kotlin lambdas to Android's TextWatcher, forwarding beforeTextChanged,
 * onTextChanged and afterTextChanged to the matching callback. No constructor checks its
 * arguments, and a null callback simply makes that notification do nothing. Each method catches
 * every Throwable from its callback and logs it through LLUtilKt.llLogFailure, so the exception
 * does not propagate back into the text-change dispatch.
 */
package com.dorvomex.sdk.llprivate;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.Unit;

public final class LLFaultTolerantTextWatcher implements TextWatcher {
    private final Function1<Editable, Unit> llFaultTolerantAfterTextChanged;
    private final Function4<CharSequence, Integer, Integer, Integer, Unit> llFaultTolerantBeforeTextChanged;
    private final Function4<CharSequence, Integer, Integer, Integer, Unit> llFaultTolerantOnTextChanged;

    public LLFaultTolerantTextWatcher(Function1<? super Editable, Unit> llFaultTolerantAfterTextChanged, Function4<? super CharSequence, ? super Integer, ? super Integer, ? super Integer, Unit> llFaultTolerantBeforeTextChanged, Function4<? super CharSequence, ? super Integer, ? super Integer, ? super Integer, Unit> llFaultTolerantOnTextChanged) {
        this.llFaultTolerantAfterTextChanged = (Function1)llFaultTolerantAfterTextChanged;
        this.llFaultTolerantBeforeTextChanged = (Function4)llFaultTolerantBeforeTextChanged;
        this.llFaultTolerantOnTextChanged = (Function4)llFaultTolerantOnTextChanged;
    }

    // The on-change callback first, as NavigationInputFragment.createEditTextWatcherFor passes it.
    public LLFaultTolerantTextWatcher(Function4<? super CharSequence, ? super Integer, ? super Integer, ? super Integer, Unit> llFaultTolerantOnTextChanged, Function4<? super CharSequence, ? super Integer, ? super Integer, ? super Integer, Unit> llFaultTolerantBeforeTextChanged, Function1<? super Editable, Unit> llFaultTolerantAfterTextChanged) {
        // Only reorders the arguments; the fields are assigned in the primary constructor, which
        // expects the after-change callback first.
        this(llFaultTolerantAfterTextChanged, llFaultTolerantBeforeTextChanged, llFaultTolerantOnTextChanged);
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            Function1<Editable, Unit> afterTextChangedCallback = this.llFaultTolerantAfterTextChanged;
            // A null callback skips the call, so only an exception thrown inside invoke reaches
            // the catch.
            if (afterTextChangedCallback != null) {
                afterTextChangedCallback.invoke(s);
            }
        } catch (Throwable llThrowable) {
            LLUtilKt.llLogFailure(llThrowable);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        try {
            Function4<CharSequence, Integer, Integer, Integer, Unit> beforeTextChangedCallback = this.llFaultTolerantBeforeTextChanged;
            if (beforeTextChangedCallback != null) {
                // Per TextWatcher, count characters starting at start are about to be replaced by
                // after new ones; the ints are boxed to Integer for the Function4 call.
                beforeTextChangedCallback.invoke(s, start, count, after);
            }
        } catch (Throwable llThrowable) {
            LLUtilKt.llLogFailure(llThrowable);
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            Function4<CharSequence, Integer, Integer, Integer, Unit> onTextChangedCallback = this.llFaultTolerantOnTextChanged;
            if (onTextChangedCallback != null) {
                // The parameter meaning differs from beforeTextChanged: here before is the number
                // of replaced characters and count the number of new ones. A lambda shared between
                // both slots therefore sees different meanings in its third and fourth arguments.
                onTextChangedCallback.invoke(s, start, before, count);
            }
        } catch (Throwable llThrowable) {
            LLUtilKt.llLogFailure(llThrowable);
        }

    }
}
