/*
 * Searches cities by name and saves the one the user picks as the custom place. A search-like IME
 * action sends an autocomplete query through the Places client, and the results are mapped to
 * PlacePrediction objects and handed to LocationSearchAdapter. Tapping a row triggers a second
 * request for that place's coordinates. The coordinates are written into the prediction and saved
 * through PreferenceHelper, and then the activity finishes. Places must be initialized with the
 * key before the client is created, so onCreate runs initializePlaceAutoComplete before the list
 * is set up.
 */
package ch.belvavio.weatherlight.config.location

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.wear.widget.WearableRecyclerView
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.RepeatSafeToast
import ch.belvavio.core.model.PlacePrediction
import ch.belvavio.weatherlight.R
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.textfield.TextInputEditText

class LocationSearchActivity : AppCompatActivity() {
    private val TAG = javaClass.simpleName;

    /**
     * One session token, created on first use and shared by every autocomplete request made while
     * this activity lives; the place fetch does not pass it.
     */
    private val token by lazy { AutocompleteSessionToken.newInstance() }
    private lateinit var placesClient: PlacesClient
    private lateinit var suggestionAdapter: LocationSearchAdapter

    /**
     * Read from a string resource in onCreate, before Places is initialized.
     */
    private lateinit var GOOGLE_API_KEY: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_search)

        GOOGLE_API_KEY = getString(R.string.places_api_key)
        initializePlaceAutoComplete()
        initSuggestionView()
    }


    private fun initSuggestionView() {
        suggestionAdapter = LocationSearchAdapter()
        // A row tap only starts the coordinate lookup; nothing is saved until fetchLatLong
        // succeeds.
        suggestionAdapter.locationSelectionListener = object : LocationSearchAdapter.LocationSelectionListener{
            override fun onLocationSelected(placePrediction: PlacePrediction) {
                fetchLatLong(placePrediction)
            }
        }

        val suggestionView: WearableRecyclerView = findViewById(R.id.suggestionView)
        suggestionView.layoutManager = LinearLayoutManager(this)
        suggestionView.setHasFixedSize(true)
        suggestionView.adapter = suggestionAdapter
    }

    private fun initializePlaceAutoComplete() {
        // Must run before createClient, which needs Places to be initialized.
        Places.initialize(applicationContext, GOOGLE_API_KEY)
        placesClient = Places.createClient(this)

        val txtSearch = findViewById<TextInputEditText>(R.id.etSearch)
        txtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                when (actionId) {
                    // Any of these four IME actions ends the query, while other actions return
                    // false so the default handling applies. An empty field skips the search but
                    // still hides the keyboard.
                    EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_NEXT -> {
                        Log.i(TAG, "Typing done")
                        if (txtSearch.text?.isNotEmpty() == true) {
                            searchPlaces(txtSearch.text.toString())
                        }
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(txtSearch.windowToken, 0)
                        return true
                    }
                }
                return false
            }
        })
    }

    private fun searchPlaces(searchText: String) {
        val request = FindAutocompletePredictionsRequest
            .builder()
            .setTypeFilter(TypeFilter.CITIES)
            .setSessionToken(token)
            .setQuery(searchText)
            .build()

        placesClient.findAutocompletePredictions(request)
            .addOnSuccessListener(object : OnSuccessListener<FindAutocompletePredictionsResponse>{
                override fun onSuccess(response: FindAutocompletePredictionsResponse) {
                    Log.i(TAG, response.toString())
                    // The text getters are called with a null style, so the strings carry no match
                    // highlighting.
                    val locationList = response.autocompletePredictions.map {
                        PlacePrediction(
                            placeId = it.placeId,
                            address = it.getFullText(null).toString(),
                            primaryAddress = it.getPrimaryText(null).toString(),
                            secondaryAddress = it.getSecondaryText(null).toString()
                        )
                    }
                    // Hands the adapter a new ArrayList built from the mapped results.
                    suggestionAdapter.setSearchResult(ArrayList(locationList))
                }
            })
            .addOnFailureListener(object : OnFailureListener{
                override fun onFailure(exception: Exception) {
                    // The previous suggestions stay visible.
                    exception.printStackTrace()
                    RepeatSafeToast.show(this@LocationSearchActivity, "Unable to load, Please try again later!")
                }

            })
    }

    fun fetchLatLong(placePrediction: PlacePrediction) {
        // Only coordinates are requested, because the address text already came from the
        // prediction.
        val placeFields =
            listOf(Place.Field.LAT_LNG)

        val request = FetchPlaceRequest.builder(placePrediction.placeId, placeFields).build()

        placesClient.fetchPlace(request)
            .addOnSuccessListener(object : OnSuccessListener<FetchPlaceResponse>{
                override fun onSuccess(response: FetchPlaceResponse) {
                    Log.i(TAG, response.place.latLng.toString())
                    // A missing latLng becomes 0.0 for both values. Since these are non-null,
                    // WeatherConfigActivity still treats the place as set.
                    placePrediction.lat = response.place.latLng?.latitude ?: 0.0
                    placePrediction.lon = response.place.latLng?.longitude ?: 0.0
                    // Saving before finish means that, when the previous screen is
                    // WeatherConfigActivity, its onResume reads the new place.
                    PreferenceHelper.saveCustomPlace(this@LocationSearchActivity, placePrediction)
                    finish()
                }
            })
            .addOnFailureListener(object : OnFailureListener{
                // On failure the activity stays open, so another row can be tried.
                override fun onFailure(exception: Exception) {
                    exception.printStackTrace()
                    RepeatSafeToast.show(this@LocationSearchActivity, "Unable to load, Please try again later!")
                }

            })
    }
}
