package com.brabevel.core.map.util

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/** Shows the string briefly. */
fun Fragment.toast(@StringRes text: Int) {
    // requireContext throws when the fragment is detached, so call only while attached.
    Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
}

/** Sets the string resource, formatted with the arguments. */
fun TextView.setResText(@StringRes text: Int, vararg args: Any?) {
    // The arguments fill the string's format placeholders.
    setText(context.getString(text, *args))
}

/** Inflates the layout for a child of this group, not attached. */
fun ViewGroup.inflate(@LayoutRes layout: Int): View = LayoutInflater.from(context).inflate(layout, this, false)

/** A click on this view is a click on the target. */
fun View.delegateInteractions(target: View) {
    // Only clicks are forwarded; long clicks and touches stay on this view.
    setOnClickListener { target.performClick() }
}

/** Hides the soft keyboard the edit text opened. */
fun Fragment.hideKeyboard(editText: EditText) {
    // The cast allows null, so a missing input method service does nothing instead of throwing.
    val manager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    manager?.hideSoftInputFromWindow(editText.windowToken, 0)
}

/** Calls the block with the whole text after each change. */
fun EditText.addTextWatcher(onChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // A null Editable is passed on as an empty string, so the block never gets null.
        override fun afterTextChanged(s: Editable?) = onChanged(s?.toString() ?: "")
    })
}
