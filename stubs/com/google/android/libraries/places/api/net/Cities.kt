// The city table that the Places stand-in searches (see api/Places.kt).
package com.google.android.libraries.places.api.net

internal class City(val id: String, val name: String, val region: String, val country: String, val lat: Double, val lon: Double)

/**
 * Only these eleven cities can be found or fetched, unlike the real service, which searches places
 * worldwide.
 */
internal val CITIES = listOf(
    City("city-zurich", "Zurich", "ZH", "Switzerland", 47.3769, 8.5417),
    City("city-zug", "Zug", "ZG", "Switzerland", 47.1662, 8.5155),
    City("city-geneva", "Geneva", "GE", "Switzerland", 46.2044, 6.1432),
    City("city-bern", "Bern", "BE", "Switzerland", 46.9480, 7.4474),
    City("city-basel", "Basel", "BS", "Switzerland", 47.5596, 7.5886),
    City("city-berlin", "Berlin", "Berlin", "Germany", 52.5200, 13.4050),
    City("city-paris", "Paris", "Île-de-France", "France", 48.8566, 2.3522),
    City("city-london", "London", "England", "United Kingdom", 51.5074, -0.1278),
    City("city-new-york", "New York", "NY", "United States", 40.7128, -74.0060),
    City("city-tokyo", "Tokyo", "Tokyo", "Japan", 35.6762, 139.6503),
    City("city-sydney", "Sydney", "NSW", "Australia", -33.8688, 151.2093)
)
