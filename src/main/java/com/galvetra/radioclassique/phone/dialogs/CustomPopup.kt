/*
 * Shows a plain dialog with a message given to the constructor and an OK button that closes it.
 * The window gets a transparent background and full width, so only the layout's own drawing shows
 * and it spans the screen.
 */
package com.galvetra.radioclassique.phone.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.galvetra.radioclassique.phone.R

class CustomPopup(context: Activity, text:String) : Dialog(context), View.OnClickListener {
    var text :String?
    var activity: Activity?

    init {
        activity = context
        this.text = text
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_popup)

        //Adjust the dialog dimensions
        val params = WindowManager.LayoutParams()
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        params.copyFrom(window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = params

        val popupText = findViewById<TextView>(R.id.textpopup)
        val ok = findViewById<Button>(R.id.ok)
        // text is read only here, when the dialog is created, so later changes to the field do not
        // reach the view.
        popupText.setText(text)
        ok.setOnClickListener(this)
    }

    /**
     * Only the OK button is registered with this listener, so this handles just that button.
     */
    override fun onClick(v: View?) {
        dismiss()
    }
}
