/*
 * Shows the face's settings as a scrolling list and turns taps into saved preferences that reach
 * the running face. Each row is a Config whose id selects the action in onItemClick. Time and date
 * formats toggle directly, while screen time and weather go through chooser activities started for
 * a result. After each change, updateConfigDataItem sends a data map to "/info_config" with the
 * request code as "id", which the watch face's onDataChanged reads, and setConfigOptions rebuilds
 * the rows so their subtitles show the saved values. A "url" extra in the launching intent first
 * opens that package's store page.
 */
package ch.belvavio.weatherlight.config

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView

import ch.belvavio.core.DataSender
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.weatherlight.R

import com.google.android.gms.wearable.DataMap

/**
 * Covers startActivityForResult and onActivityResult below.
 */
@Suppress("DEPRECATION")
class ConfigActivity : AppCompatActivity(), ConfigAdapter.ItemClickListener<Config> {

    /**
     * Its rows are replaced as a whole by every setConfigOptions call.
     */
    private val configAdapter = ConfigAdapter()
    private val TAG = javaClass.simpleName

    // region properties

    private lateinit var settingList: ArrayList<Config>

    // endregion

    // region override methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config)

        // Does nothing unless the launching intent carries KEY_URL.
        checkForNewNotification()

        configAdapter.itemClickListener = this
        val configRecyclerView = findViewById<WearableRecyclerView>(R.id.recyclerView)
        configRecyclerView.layoutManager = WearableLinearLayoutManager(configRecyclerView.context)
        configRecyclerView.adapter = configAdapter
        // Sets how many degrees of circular scrolling move one screen.
        configRecyclerView.setScrollDegreesPerScreen(90f)
        setConfigOptions()
    }

    // endregion

    // region methods

    override fun onItemClick(position: Int, item: Config) {
        // These ids match the ones given in setConfigOptions. Header rows keep the default id of
        // -1 and do nothing. 951 opens the confirm dialog first, and the screen time chooser opens
        // only after confirmation.
        when (item.id) {
            952 -> toggleTimeFormat()
            953 -> toggleDateFormat()
            951 -> startConfirmDialog()
            960 -> startOptionChooserIntent(REQ_WEATHER)
            957 -> openMoreDials()
        }
    }

    private fun checkForNewNotification() {
        // The value is placed after "id=" in the store URI; with no extra, nothing happens.
        val packageName = intent.getStringExtra(KEY_URL)
        packageName?.let { url ->
            Toast.makeText(this, url, Toast.LENGTH_LONG).show()
            try {
                // The market scheme is tried first, then the web page, then a toast if no app
                // handles either.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$url")))
            } catch (e: ActivityNotFoundException) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$url")))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this, "Unable to load, Please try again later!", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun toggleTimeFormat() {
        // 24 becomes 12, and any other saved value becomes 24.
        if (PreferenceHelper.getTimeFormat(this) == 24) {
            PreferenceHelper.saveTimeFormat(this, 12)
        } else {
            PreferenceHelper.saveTimeFormat(this, 24)
        }
        // The preference is saved before sending because the data item carries only the request
        // code and EnsureFlag, not the new value.
        updateConfigDataItem(REQ_TIME_FORMAT)
        setConfigOptions()
    }

    private fun toggleDateFormat() {
        // Switches between "dd.MM.yy" and "MM.dd.yy"; any other saved value becomes "dd.MM.yy".
        if (PreferenceHelper.getDateFormat(this) == "dd.MM.yy") {
            PreferenceHelper.saveDateFormat(this, "MM.dd.yy")
        } else {
            PreferenceHelper.saveDateFormat(this, "dd.MM.yy")
        }
        updateConfigDataItem(REQ_DATE_FORMAT)
        setConfigOptions()
    }

    private fun openMoreDials() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")))
        } catch (exception: ActivityNotFoundException) {
            Toast.makeText(this, "Unable to load, Please try again later!", Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Builds a fresh list from the saved preferences on every call and replaces settingList with
     * it.
     */
    private fun setConfigOptions() {
        val context = applicationContext
        val interval = context.getString(R.string.formatted_second,
                PreferenceHelper.getScreenTime(context))
        // A saved 24 gives "24" followed by the hour string.
        val time = "${PreferenceHelper.getTimeFormat(context)} ${applicationContext.getString(R.string.hour)}"
        val dateFormat = if (PreferenceHelper.getDateFormat(context) == "MM.dd.yy") "mm.dd.yy" else "dd.mm.yy"

        with(ArrayList<Config>()) {
            settingList = this
            settingList.add(Config(title = getString(R.string.setting_title), bgColor = 0, type = TYPE_HEADER))
            settingList.add(Config(title = getString(R.string.setting_screen_time), subtitle = interval, imageId = R.drawable.ic_brightness, id = 951))
            settingList.add(Config(title = getString(R.string.setting_time_format), subtitle = time, imageId = R.drawable.ic_access_time, id = 952))
            settingList.add(Config(title = getString(R.string.setting_date_format), subtitle = dateFormat, imageId = R.drawable.ic_access_time, id = 953))
            settingList.add(Config(title = getString(R.string.setting_weather), imageId = R.drawable.ic_weather, id = 960))
            settingList.add(Config(title = getString(R.string.setting_more), imageId = R.drawable.ic_more, id = 957))
            settingList.add(Config(title = "", bgColor = 0, type = TYPE_HEADER))
        }
        configAdapter.setConfigOptions(settingList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result other than RESULT_OK changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Confirming the dialog opens the screen time chooser. The REQ_CONFIRM update is
                // still sent below, and REQ_SCREEN_TIME sends its own update on return.
                REQ_CONFIRM -> startOptionChooserIntent(REQ_SCREEN_TIME)
            }

            // The request code is used as the data-item id, for example REQ_WEATHER after the
            // weather chooser.
            updateConfigDataItem(requestCode)
            setConfigOptions()
        }
    }

    private fun startConfirmDialog() {
        val dialogIntent = Intent(this, ConfirmDialog::class.java)
        dialogIntent.putExtra(ConfirmDialog.EXTRA_TITLE, getString(R.string.confirm_title))
        dialogIntent.putExtra(ConfirmDialog.EXTRA_MESSAGE, getString(R.string.confirm_message))
        // REQ_CONFIRM is the request code that onActivityResult uses to chain to the screen time
        // chooser.
        startActivityForResult(dialogIntent, REQ_CONFIRM)
    }

    private fun startOptionChooserIntent(reqCode: Int) {
        val intent = Intent(this, ConfigOptionChooserActivity::class.java)
        intent.putExtra(ConfigOptionChooserActivity.EXTRA_REQ, reqCode)
        // The same code goes in EXTRA_REQ and in the request code, so the returned requestCode
        // equals it and is then sent as the data-item id.
        startActivityForResult(intent, reqCode)
    }

    private fun updateConfigDataItem(reqCode: Int) {
        // Inside with, this is the DataMap, so the activity context needs this@ConfigActivity.
        with(DataMap()) {
            putInt("id", reqCode)
            putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this@ConfigActivity))
            DataSender("/info_config", this, applicationContext).start()
        }
    }

    companion object {
        /**
         * The name of the intent extra that checkForNewNotification reads.
         */
        const val KEY_URL = "url"
    }
}
