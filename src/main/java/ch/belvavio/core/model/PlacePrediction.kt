/*
 * Mutable place suggestion; address and both coordinates default to null.
 */
package ch.belvavio.core.model

data class PlacePrediction(
    var placeId: String = "",
    var address: String? = null,
    var primaryAddress: String = "",
    var secondaryAddress: String = "",
    var lat: Double? = null,
    var lon: Double? = null

)
