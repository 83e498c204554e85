// Stand-in for React Native's text input view.
package com.facebook.react.views.textinput

import android.content.Context
import android.widget.EditText

class ReactEditText(context: Context) : EditText(context) {
  fun requestFocusFromJS() {
    requestFocus()
  }
}
