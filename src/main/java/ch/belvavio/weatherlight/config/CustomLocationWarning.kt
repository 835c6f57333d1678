/*
 * Shows a warning about using a custom location; confirming opens WeatherConfigActivity with the
 * request flag set, so that screen turns the custom place on once one exists, and either button
 * closes this warning.
 */
package ch.belvavio.weatherlight.config

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import ch.belvavio.weatherlight.R
import ch.belvavio.weatherlight.widget.CircledImageView

class CustomLocationWarning : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_loc_warning)
        findViewById<AppCompatTextView>(R.id.titleView).text =
            getString(R.string.custom_loc_warn_title)
        findViewById<AppCompatTextView>(R.id.messageView).text =
            getString(R.string.custom_loc_warn_description)

        // The extra is read once in WeatherConfigActivity.onCreate, and finish removes this
        // warning so Back from the config screen does not come here again.
        findViewById<CircledImageView>(R.id.okBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(
                    Intent(
                        this@CustomLocationWarning,
                        WeatherConfigActivity::class.java
                    ).putExtra(WeatherConfigActivity.key_is_requesting_custom_location, true)
                )
                finish()
            }
        })
        findViewById<CircledImageView>(R.id.closeBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
}
