/*
 * Builds the ArrayList<Config> rows that ConfigOptionChooserActivity shows for each request code,
 * and holds the request codes and row type constants shared by the config screens. Every list
 * starts with a titled TYPE_HEADER row and ends with an untitled one, with the item rows in
 * between. Screen-time and provider rows carry a value that the activity saves, while weather rows
 * carry an id that the activity dispatches on. getWeatherSettings reads the stored unit and
 * provider on each call, so its subtitles and unit icon match the current preferences.
 */
package ch.belvavio.weatherlight.config

import android.content.Context
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.weatherlight.R

/**
 * Six item rows with values 5, 10, 15, 20, 30 and 60. Each call builds a fresh list.
 */
fun getScreenTimes(context: Context): ArrayList<Config> {
    val result = ArrayList<Config>()
    result.add(
        Config(
            bgColor = 0,
            title = context.getString(R.string.screen_time_title),
            type = TYPE_HEADER
        )
    )

    result.add(
        Config(
            imageId = R.drawable.ic_access_time,
            title = context.getString(R.string.screen_time_5_sec),
            value = 5
        )
    )
    result.add(
        Config(
            imageId = R.drawable.ic_access_time,
            title = context.getString(R.string.screen_time_10_sec),
            value = 10
        )
    )
    result.add(
        Config(
            imageId = R.drawable.ic_access_time,
            title = context.getString(R.string.screen_time_15_sec),
            value = 15
        )
    )
    result.add(
        Config(
            imageId = R.drawable.ic_access_time,
            title = context.getString(R.string.screen_time_20_sec),
            value = 20
        )
    )
    result.add(
        Config(
            imageId = R.drawable.ic_access_time,
            title = context.getString(R.string.screen_time_30_sec),
            value = 30
        )
    )
    result.add(
        Config(
            imageId = R.drawable.ic_access_time,
            title = context.getString(R.string.screen_time_60_sec),
            value = 60
        )
    )


    // An untitled header is drawn as a row with an empty title after the last item, and it cannot
    // be clicked.
    result.add(
        Config(
            bgColor = 0,
            title = "",
            type = TYPE_HEADER
        )
    )

    return result
}

/**
 * Rebuilt on each call rather than updated, so the activity calls it again after every preference
 * change.
 */
fun getWeatherSettings(context: Context): ArrayList<Config> {
    val result = ArrayList<Config>()
    // 70: Fahrenheit
    val unit = if (PreferenceHelper.getWeatherUnit(context) != 70) {
        context.getString(R.string.weather_unit_celsius)
    } else {
        context.getString(R.string.weather_unit_fahrenheit)
    }

    // Only provider value 3 shows the weather_provider_test name; any other stored value shows
    // weather_provider_open.
    val provider = if (PreferenceHelper.getWeatherProviderApi(context) != 3) {
        context.getString(R.string.weather_provider_open)
    } else {
        context.getString(R.string.weather_provider_test)
    }

    result.add(
        Config(
            bgColor = 0,
            title = context.getString(R.string.weather_title),
            type = TYPE_HEADER
        )
    )
    // No type is given here, so the row's view type depends on Config's default. Only rows of type
    // TYPE_ITEM are clickable in ConfigAdapter.
    result.add(
        Config(
            imageId = if (PreferenceHelper.getWeatherUnit(context) == 70) {
                R.drawable.ic_farenheit
            } else {
                R.drawable.ic_celcius
            },
            title = context.getString(R.string.weather_unit),
            subtitle = unit,
            id = 961
        )
    )

    // Tapping id 963 opens WeatherConfigActivity without waiting for a result.
    result.add(
        Config(
            imageId = R.drawable.ic_gps,
            title = context.getString(R.string.weather_location),
            id = 963
        )
    )

    // id 964 opens the REQ_WEATHER_PROVIDER list.
    result.add(
        Config(
            imageId = R.drawable.ic_weather,
            title = context.getString(R.string.weather_providers),
            subtitle = provider,
            id = 964
        )
    )

    result.add(
        Config(
            bgColor = 0,
            title = "",
            type = TYPE_HEADER
        )
    )
    return result
}

/**
 * Values 1 and 3 are what onItemClick passes to the controller and the preference.
 * getWeatherSettings shows the test provider subtitle only for 3.
 */
fun getWeatherProviders(context: Context): ArrayList<Config> {
    val result = ArrayList<Config>()
    result.add(
        Config(
            bgColor = 0,
            title = context.getString(R.string.weather_providers),
            type = TYPE_HEADER
        )
    )
    result.add(
        Config(
            imageId = R.drawable.ic_gps,
            title = context.getString(R.string.weather_provider_open),
            value = 1
        )
    )
    result.add(
        Config(
            imageId = R.drawable.ic_gps,
            title = context.getString(R.string.weather_provider_test),
            value = 3
        )
    )
    result.add(
        Config(
            bgColor = 0,
            title = "",
            type = TYPE_HEADER
        )
    )
    return result
}

/**
 * These codes serve as both EXTRA_REQ values and startActivityForResult codes. REQ_WEATHER_UNIT is
 * also sent as the "id" in the data-layer update.
 */
const val REQ_LOCATION = 900
const val REQ_TIME_FORMAT = 802
const val REQ_WEATHER_UNIT = 803
const val REQ_DATE_FORMAT = 804
const val REQ_WEATHER_PROVIDER = 805
const val REQ_SCREEN_TIME = 801
const val REQ_CONFIRM = 800
const val REQ_WEATHER = 811

/**
 * TYPE_ITEM is the only type ConfigAdapter treats as clickable; every other value is laid out as a
 * header.
 */
const val NO_ID = 0
const val TYPE_ITEM = 23
const val TYPE_HEADER = 12
