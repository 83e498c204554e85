// Stand-in for React Native's modal view: it shows its content in a Dialog of its own.
package com.facebook.react.views.modal

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup

class ReactModalHostView(context: Context) : ViewGroup(context) {
  var dialog: Dialog? = null
    private set

  fun showOrUpdate() {
    dialog = dialog ?: Dialog(context).also { it.show() }
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}
