/*
 * Shows a title and a message taken from the launching intent and returns the user's choice to the
 * caller. The OK button finishes with RESULT_OK and EXTRA_CONFIRM set to true. The close button
 * finishes without setting a result, so the caller receives the default RESULT_CANCELED.
 */
package ch.belvavio.weatherlight.config

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import ch.belvavio.weatherlight.R
import ch.belvavio.weatherlight.widget.CircledImageView

class ConfirmDialog : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm)
        val titleView = findViewById<AppCompatTextView>(R.id.titleView)
        // A missing extra yields null, which leaves the text view empty.
        titleView.text = intent.getStringExtra(EXTRA_TITLE)

        val messageView = findViewById<AppCompatTextView>(R.id.messageView)
        messageView.text = intent.getStringExtra(EXTRA_MESSAGE)

        val btnOk = findViewById<CircledImageView>(R.id.okBtn)
        btnOk.setOnClickListener {
            val data = Intent()
            data.putExtra(EXTRA_CONFIRM, true)
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        val btnCancel = findViewById<CircledImageView>(R.id.closeBtn)
        btnCancel.setOnClickListener {
            finish()
        }
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_MESSAGE = "message"

        const val EXTRA_CONFIRM = "confirm"
    }
}
