// Stand-in for the Google Places model classes that the app uses (see api/Places.kt).
package com.google.android.libraries.places.api.model

import android.text.style.CharacterStyle
import com.google.android.gms.maps.model.LatLng

class AutocompleteSessionToken private constructor() {
    companion object {
        @JvmStatic
        fun newInstance() = AutocompleteSessionToken()
    }
}

enum class TypeFilter { CITIES }

class AutocompletePrediction(val placeId: String, private val primaryText: String, private val secondaryText: String) {
    /**
     * The style is ignored, so no matched text is highlighted as in the real Places SDK.
     */
    fun getFullText(style: CharacterStyle?): CharSequence = "$primaryText, $secondaryText"

    fun getPrimaryText(style: CharacterStyle?): CharSequence = primaryText

    fun getSecondaryText(style: CharacterStyle?): CharSequence = secondaryText
}

class Place(val latLng: LatLng?) {
    enum class Field { LAT_LNG }
}
