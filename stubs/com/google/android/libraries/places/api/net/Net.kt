// Stand-in for the Google Places client and its requests (see api/Places.kt). Results arrive as
// completed tasks, whose listeners run on the main thread.
package com.google.android.libraries.places.api.net

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter

class PlacesClient internal constructor() {

    /**
     * Every city whose name starts with the query, ignoring case. The table holds cities only, so
     * the type filter leaves it as it is.
     */
    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val query = request.query.trim()
        val found = CITIES.filter { query.isNotEmpty() && it.name.startsWith(query, ignoreCase = true) }
            .map { AutocompletePrediction(it.id, it.name, "${it.region}, ${it.country}") }
        return Tasks.forResult(FindAutocompletePredictionsResponse(found))
    }

    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val city = CITIES.firstOrNull { it.id == request.placeId }
            ?: return Tasks.forException(IllegalArgumentException("Unknown place id ${request.placeId}"))
        return Tasks.forResult(FetchPlaceResponse(Place(LatLng(city.lat, city.lon))))
    }
}

class FindAutocompletePredictionsRequest private constructor(val query: String) {
    class Builder internal constructor() {
        private var query = ""

        fun setTypeFilter(typeFilter: TypeFilter) = this

        /**
         * The token is ignored here, so queries are not grouped into sessions as the real client
         * groups them.
         */
        fun setSessionToken(token: AutocompleteSessionToken) = this

        fun setQuery(query: String) = apply { this.query = query }

        fun build() = FindAutocompletePredictionsRequest(query)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class FindAutocompletePredictionsResponse internal constructor(val autocompletePredictions: List<AutocompletePrediction>)

class FetchPlaceRequest private constructor(val placeId: String) {
    class Builder internal constructor(private val placeId: String) {
        fun build() = FetchPlaceRequest(placeId)
    }

    companion object {
        @JvmStatic
        fun builder(placeId: String, placeFields: List<Place.Field>) = Builder(placeId)
    }
}

class FetchPlaceResponse internal constructor(val place: Place)
