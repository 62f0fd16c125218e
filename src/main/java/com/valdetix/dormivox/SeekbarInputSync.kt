/*
 * Mirrors seek bar movement into a text field, adding min because SeekBar progress starts at 0.
 */
package com.valdetix.dormivox

import android.widget.EditText
import android.widget.SeekBar

class SeekbarInputSync(private val inputField: EditText, private val min: Int) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(sb: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags update the text, so progress 0 with min 10 shows 10, and code-driven
        // progress changes leave the field unchanged.
        if (fromUser) inputField.setText((progress + min).toString())
    }
    override fun onStartTrackingTouch(sb: SeekBar?) {}
    override fun onStopTrackingTouch(sb: SeekBar?) {}
}
