// Stand-in for the OpenWeatherMap client library's forecast model. The app waits for the forecast
// but reads none of its fields.
package com.kwabenaberko.openweathermaplib.models.threehourforecast

class ThreeHourForecast
