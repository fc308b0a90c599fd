/*
 * Shows the current weather on one scrolling screen. A top panel holds the temperature, condition
 * icon, place and air quality, and a bottom panel holds details, charts and hourly lists. The
 * fragment is the MainChartView for a CurrentWeatherPresenter, which is built on first use and
 * started by onCreateView through loadCurrent; the presenter then fills the screen through the set
 * and show callbacks. All views come from one lazily inflated binding, so the list and spinner
 * setup in onCreateView runs before any data request. Pull-to-refresh reloads through the same
 * presenter after a random delay, and the air-quality callbacks tint and animate an image and pass
 * a background shade to the hosting MainActivity.
 */
package com.solrevia.outthedoor.ui.mainfragment

import android.animation.ValueAnimator
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Animatable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solrevia.outthedoor.R
import com.solrevia.outthedoor.beans.WeatherIconBean
import com.solrevia.outthedoor.beans.onecallweather.Hourly
import com.solrevia.outthedoor.databinding.FragmentMainBinding
import com.solrevia.outthedoor.presenter.CurrentWeatherPresenter
import com.solrevia.outthedoor.ui.LifecycleFragment
import com.solrevia.outthedoor.ui.Main.MainActivity
import com.solrevia.outthedoor.ui.WebActivity
import com.solrevia.outthedoor.utils.DensityUtils
import com.solrevia.outthedoor.utils.PreferenceStore
import com.solrevia.outthedoor.utils.TemperatureUnits
import com.solrevia.outthedoor.view.BarChartView
import com.google.android.gms.ads.AdRequest
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Random
import kotlin.math.pow

/**
 * Acts both as the presenter's view and as the refresh listener of its own swipe layout.
 */
class MainFragment : LifecycleFragment() ,MainChartView , SwipeRefreshLayout.OnRefreshListener{

    /**
     * The three lazy properties call requireContext or layoutInflater on first access, so they
     * must not be touched before the fragment is attached.
     */
    private val prefs by lazy { PreferenceStore(requireContext()) }
    private val presenter by lazy { CurrentWeatherPresenter(requireContext(), this) }
    /**
     * Because the binding is lazy, every onCreateView of one fragment instance returns the same
     * inflated root.
     */
    private val binding by lazy { FragmentMainBinding.inflate(layoutInflater) }


    /**
     * Sets up the horizontal precipitation and wind lists, which have vertical scrolling switched
     * off, and makes the refresh spinner cycle through four holo colours.
     */
    private fun setupViews(view: View) {
        binding.viewMainBottom.recyclerPrecipitation.layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollVertically() = false
        }
        binding.viewMainBottom.recyclerWind.layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollVertically() = false
        }
        binding.swipeRefresh.setColorSchemeColors(
                ContextCompat.getColor(requireContext(), android.R.color.holo_green_light),
                ContextCompat.getColor(requireContext(), android.R.color.holo_orange_light),
                ContextCompat.getColor(requireContext(), android.R.color.holo_red_light),
                ContextCompat.getColor(requireContext(), android.R.color.holo_blue_light)
        )
    }

    /**
     * Holds the System.nanoTime value of the last popup dismissal and starts at 0; the air-quality
     * click handler compares against it.
     */
    private var lastDismissTime = 0L

    /**
     * Picks the text and image by AQI band: up to 50, 100, 150, 200 and 300, then anything above.
     * For example, 120 falls in the third band and gets the aqi150 text and air_bad. Each call
     * builds a new popup and replaces the click listener.
     */
    override fun setAqiLevel(aqi: Int) {
        val textView = TextView(context)
        var imgID = R.drawable.animate_good
        when {
            aqi <= 50 -> {
                textView.text = context!!.getString(R.string.aqi50)
                imgID = R.drawable.animate_good
                binding.viewMainTop.imageAirQuality.setImageResource(imgID)
            }
            aqi <= 100 -> {textView.text = context!!.getString(R.string.aqi100)
                imgID = R.drawable.animate_ordinary
                binding.viewMainTop.imageAirQuality.setImageResource(imgID)
            }
            aqi <= 150 -> {textView.text = context!!.getString(R.string.aqi150)
                 imgID = R.drawable.air_bad
                binding.viewMainTop.imageAirQuality.setImageResource(imgID)
            }
            aqi <= 200 -> {textView.text = context!!.getString(R.string.aqi200)
                 imgID = R.drawable.air_very_bad
                binding.viewMainTop.imageAirQuality.setImageResource(imgID)
            }
            aqi <= 300 -> {textView.text = context!!.getString(R.string.aqi300)
                 imgID = R.drawable.air_very_bad
                binding.viewMainTop.imageAirQuality.setImageResource(imgID)
            }
            else -> {
                textView.text = context!!.getString(R.string.aqi300up)
                 imgID = R.drawable.air_very_bad
                binding.viewMainTop.imageAirQuality.setImageResource(imgID)

            }
        }
        val colorMatrix = ColorMatrix()
        // Darkens the image as AQI rises. At 0 the factor is 1, so the image is unchanged. At 250
        // it is 1 - 0.25/1.05 ≈ 0.76, and at 500 it is about 0.05.
        val grey = 1f - (aqi / 500f).pow(2f) / 1.05f
        // Scales red, green and blue by the same factor and leaves alpha at 1.
        colorMatrix.setScale(grey, grey, grey, 1f)
        binding.viewMainTop.imageAirQuality.colorFilter = ColorMatrixColorFilter(colorMatrix)

        // The posted work runs after the image's pending layout, so the new drawable is in place
        // before it is started.
        binding.viewMainTop.imageAirQuality.post(object :Runnable{
            override fun run() {
                 if(aqi>300) {
                     // Only very poor air darkens the activity background; for example, AQI 400
                     // gives progress 0.6, with animation.
                     setBackgroundProgress(1 - aqi / 1000f, true)
                 }
                // Animated drawables such as animated vectors start only on API 21 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (binding.viewMainTop.imageAirQuality.drawable is Animatable) {
                        (binding.viewMainTop.imageAirQuality.drawable as Animatable).start()
                    }
                }
            }

        })

        textView.textSize = 16f
        textView.setLineSpacing(0f, 1.1f)
        textView.setTextColor(ContextCompat.getColor(context!!, R.color.textBlack))
        val padding = DensityUtils.dpToPx(10f)
        textView.setPadding(padding, padding, padding, padding)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.translationZ = 5F
        }
        val width = DensityUtils.dpToPx(200F)
        // Sets the popup to 200dp wide with wrapped height and makes it focusable. It ignores
        // touches on its own content, and a touch outside it dismisses it.
        val window = PopupWindow(textView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        window.setBackgroundDrawable(ContextCompat.getDrawable(context!!, R.drawable.background_white_round_conner))
        window.isTouchable = false
        window.isOutsideTouchable = true

        binding.viewMainTop.imageAirQuality.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val location = IntArray(2)
                v.getLocationInWindow(location)
                // a tap that just dismissed the popup should not reopen it
                if (System.nanoTime() - lastDismissTime > 100_000_000) {
                    // The threshold is in nanoseconds: 100_000_000 ns is 100 ms after the last
                    // dismissal. The popup is placed 270dp left of and 70dp above the image's
                    // position in the window.
                    window.showAtLocation(v
                            , Gravity.TOP
                            , location[0] - DensityUtils.dpToPx(270F)
                            , location[1] - DensityUtils.dpToPx(70F))
                }
            }
        })



        window.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // Records when the popup closed, so the click handler can tell whether the tap
                // that closed it is the one now arriving.
                lastDismissTime = System.nanoTime()
            }

        })
    }


    /**
     * Wires static views and listeners, then asks the presenter for data. The views are filled
     * later through the callbacks below.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        setupViews(binding.root)


        binding.viewMainBottom.textVersion.text = getString(R.string.version)+"1.4.5"
        binding.viewMainBottom.buttonPrivacy.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                WebActivity.Companion.start(requireContext(),getString(R.string.privacy),"https://docs.example/app/privacy.html")
            }

        })

        //动态设置第一页全一屏
        binding.scrollView.post(object: Runnable {
            // Runs after the scroll view has been measured, so measuredHeight is known; the top
            // panel then gets that height as both its height and its minimum height.
            override fun run() {
                val layoutParams = binding.viewMainTop.root.layoutParams
                layoutParams.height = binding.scrollView.measuredHeight
                binding.viewMainTop.root.minimumHeight = binding.scrollView.measuredHeight
            }
        })
        binding.swipeRefresh.setOnRefreshListener(this)

        // Starts the load whose results arrive through the set and show methods of this fragment.
        presenter.loadCurrent()
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Sends a fresh ad request every time the fragment resumes.
        binding.viewMainTop.adView.loadAd(AdRequest.Builder().build())
    }

    override fun setUvIndex(uvIndex: Float) {
        // Shows the raw float, so a UV index of 3 appears as "3.0".
        binding.viewMainBottom.textUvIndex.setText("$uvIndex")
    }


    override fun setFeelsLike(feelsLike: Double) {
        // Converts and labels the value with the unit stored in preferences, so a change of unit
        // shows on the next update.
        binding.viewMainTop.textRealfeelTemp.setText(getString(R.string.feels_like)+TemperatureUnits.formatTemperature(feelsLike.toFloat(), prefs.temperatureUnit))
    }

    /**
     * Only the first id below 900 chooses the icon, because later ids are skipped once res is set.
     * Ids of 900 or more are passed over. For example, [500, 800] gives rain_storm, and an empty
     * list leaves the icon unchanged.
     */
    override fun setWeatherIds(weatherIDList: List<Int>) {
        var res = -1

        for (i in weatherIDList) {
            if (res == -1) {
                if (i < 300) {
                    res = R.drawable.rain_thunderstorm
                    continue
                }
                if (i < 400) {
                    res = R.drawable.rain_small
                    continue
                }
                if (i < 600) {
                    res = R.drawable.rain_storm
                    continue
                }
                if (i < 700) {
                    res = R.drawable.snow_big
                    continue
                }
                if (i < 800) {
                    res = R.drawable.haze
                    continue
                }
                if (i == 800) {
                    res = R.drawable.clear
                    continue
                }
                if (i < 900) {
                    res = R.drawable.overcast

                }
            }
        }
        if (res != -1) {
            binding.viewMainTop.imageWeatherIcon.setImageResource(res)

            // Entrance animation: the value falls from 1 to 0 over 1000 ms with strong
            // deceleration.
            val valueAnimator = ValueAnimator.ofFloat(1f,0f)
            valueAnimator .setDuration(1000).interpolator = DecelerateInterpolator(3F)

            valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    // The icon and text slide from 10dp left and 20dp down back to rest while the
                    // icon fades in. At value 0.5 they are offset by -5dp and 10dp, and the alpha
                    // is 0.5.
                    binding.viewMainTop.imageWeatherIcon.translationX = -DensityUtils.dpToPx(10f*(animation.animatedValue as Float)).toFloat()
                    binding.viewMainTop.imageWeatherIcon.translationY = DensityUtils.dpToPx(20f*(animation.animatedValue as Float)).toFloat()
                    binding.viewMainTop.textWeather.translationX = -DensityUtils.dpToPx(10f*(animation.animatedValue as Float)).toFloat()
                    binding.viewMainTop.textWeather.translationY = DensityUtils.dpToPx(20f*(animation.animatedValue as Float)).toFloat()
                    binding.viewMainTop.imageWeatherIcon.alpha = 1f-(animation.animatedValue as Float)
                }

            })
            valueAnimator.start()
            // The fraction follows sin(2πt), and so does the value. The rotation swings between
            // -5 and 5 degrees and starts and ends at 0, using the default animator duration.
            binding.viewMainTop.imageWeatherIcon.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View) {
                    // Each tap creates its own animator, so a tap made during a swing starts a
                    // second animator that also writes the rotation.
                    val valueAnimator = ValueAnimator.ofFloat(0f,1f)
                    valueAnimator .interpolator = CycleInterpolator(1F)
                    valueAnimator .addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            binding.viewMainTop.imageWeatherIcon. rotation = 5*(animation.animatedValue as Float)
                        }

                    })
                    valueAnimator.start()
                }

            })

        }
    }


    override fun setAirQuality(pollutant: String, aqi: Int) {
        // Maps the presenter's pollutant key to a label. An unknown key shows an empty label.
        binding.viewMainBottom.textDetailName.text = when (pollutant) {
            "pm25" -> {"PM2.5"}
            "pm10" -> {"PM10"}
            "so2" -> {getString(R.string.so2)}
            "no2" -> {getString(R.string.no2)}
            "o3" -> {getString(R.string.o3)}
            "co" -> getString(R.string.co)
            else -> ""
        }
        binding.viewMainBottom.textDetailAqi.text = "$aqi"
        // The top text is built as HTML from a resource formatted with the AQI and the raw
        // pollutant key, not the mapped label.
        binding.viewMainTop.textAqi.setText(Html.fromHtml(getString(R.string.aqiWithNum,aqi,pollutant)))
    }




    override fun setWind(speed: Float, direction: Float) {
        // Shows one decimal place using the default locale, so 3.456 appears as 3.5, or 3,5 in
        // some locales.
        binding.viewMainBottom.textWindNow.text = String.format("%.1f", speed)
        // Rotates the wind icon to the direction minus 180 degrees; for example, 90 becomes -90.
        binding.viewMainBottom.imageWindNow.rotation = direction-180
    }

    override fun onRefresh() {
        // Waits 1000 ms plus a random 0 to 2999 ms, then hides the spinner and reloads. The
        // Handler uses the looper of the thread that calls onRefresh.
        Handler().postDelayed({
            binding.swipeRefresh.isRefreshing = false
            presenter.loadCurrent()
        }, 1000 + Random(System.currentTimeMillis()).nextInt(3000).toLong())
    }

    override fun setBackgroundProgress(progress: Float, animate: Boolean) {
        (context as MainActivity?)!!.setBackgroundProgress(progress, animate)
    }

    /**
     * Times are epoch milliseconds, because they are compared with System.currentTimeMillis. Both
     * times are also saved to preferences.
     */
    override fun setSunTimes(sunRise: Long, sunSet: Long) {
        prefs.sunRiseTime = sunRise
        prefs.sunSetTime = sunSet
        binding.viewMainBottom.sunChart.updateTimes(sunRise,sunSet)
        val lengthOfDay = sunSet-sunRise
        // Remaining daylight is capped at the day length, so before sunrise it equals the full
        // day.
        val countDown = (sunSet-System.currentTimeMillis()) .let { if(it<lengthOfDay)it  else lengthOfDay  }
        // Splits milliseconds into hours and minutes. For example, 45,000,000 ms gives 12h, and
        // the remainder of 1,800,000 ms gives 30m.
        binding.viewMainBottom.textLenghOfDay.setText(getString(R.string.length_of_day)+lengthOfDay/1000/60/60+"h "+lengthOfDay%(3600*1000)/1000/60+"m")
        // After sunset the countdown is 0 or less, and the remaining-daylight text keeps its
        // previous value.
        if(countDown>0) binding.viewMainBottom.textDayCountDown.setText(getString(R.string.remaining_daylight)+countDown/1000/60/60+"h "+countDown%(3600*1000)/1000/60+"m")
    }

    override fun setWeatherDescriptions(weatherDescripeList:List<CharSequence>) {
        // Clears the text first, then appends each description with no separator; an empty list
        // leaves the text blank.
        binding.viewMainTop.textWeather.setText("")
        for (weatherDescripe in weatherDescripeList) {
            binding.viewMainTop.textWeather.append(weatherDescripe)
        }
    }

    override fun setLastUpdate(time: Long) {
        // Formats the timestamp in the default locale and time zone; for example, 5 March at 14:07
        // shows as 03/05,14:07.
        val sdf = SimpleDateFormat("MM/dd,HH:mm")
        binding.viewMainTop.textTime.setText(sdf.format(time))
    }

    /**
     * The wind list and the temperature chart get the full hourly list, while the precipitation
     * list gets only the filtered hours.
     */
    override fun showHourlyForecast(weatherBeanList: List<Hourly>) {
        val finalList = ArrayList<Hourly>()
       for(hourly in weatherBeanList ){
           // Only hours with a rain or snow value are listed. When none have one, the empty
           // message is shown in place of the list and the unit label is hidden.
           if(hourly.rain?.volume !=null ||hourly.snow?.volume !=null ){
               finalList.add(hourly)
           }
       }
        if(finalList.size>0){
            binding.viewMainBottom.recyclerPrecipitation.adapter = HourlyPrecipitationAdapter(context, finalList)
            binding.viewMainBottom.textPerpicitationEmpty.visibility = View.GONE
            binding.viewMainBottom.textPerpicitationUnit.visibility = View.VISIBLE
        }else{
            binding.viewMainBottom.recyclerPrecipitation.adapter = null
            binding.viewMainBottom.textPerpicitationEmpty.visibility =View.VISIBLE
            binding.viewMainBottom.textPerpicitationUnit.visibility = View.GONE
        }

        binding.viewMainBottom.recyclerWind.adapter = WindAdapter(context, weatherBeanList)
        binding.viewMainBottom.temperatureChart.setTemperatureData(weatherBeanList)
    }


    override fun setTemperature(temperature: Float) {

        // Five nested big tags enlarge the number, and the unit string from preferences follows it
        // at normal size.
        binding.viewMainTop.textCurrentTemperature.setText(Html.fromHtml("<big><big><big><big><big>${TemperatureUnits.formatTemperatureValue(temperature, prefs.temperatureUnit)}</big></big></big></big></big>${prefs.temperatureUnit}"))
    }


    override fun setDetails(humidity: Int, atmosphericPressure: Int, cloudiness: Int, visibility: Int) {
        // Humidity and cloudiness are shown as percentages and pressure in hPa.
        binding.viewMainBottom.textDetailHumidity.setText("$humidity%")
        binding.viewMainBottom.textDetailPressure.setText("${atmosphericPressure}hPa")
        binding.viewMainBottom.textDetailClouds.setText("$cloudiness%")
        // Converts metres to whole kilometres by integer division, so 9500 shows as 9km.
        binding.viewMainBottom.textVisibility.setText("${visibility / 1000}km")
    }


    override fun showWeatherIcon(weatherIcon: WeatherIconBean) {
        // Each call adds one more icon to the temperature chart, so icons build up across calls.
        binding.viewMainBottom.temperatureChart.addIcon(weatherIcon)
    }

    override fun setCityName(placeName: String) {
        binding.viewMainTop.textPlace.setText(placeName)
    }

    /**
     * A value of -1 marks a missing pollutant. The remaining ones become bars in a fixed order, so
     * pm25 = 12 and o3 = 40 with the rest at -1 give two bars, PM2.5 and O3. If all are -1, an
     * empty list is passed.
     */
    override fun setPollutants(pm25: Float, pm10: Float, co: Float, so2: Float, no2: Float, o3: Float) {
        val data = ArrayList<BarChartView.Bar>()
        if (pm25 !=-1f) data.add(BarChartView.Bar(pm25, "PM2.5"))
        if (pm10 !=-1f) data.add(BarChartView.Bar(pm10, "PM10"))
        if (co !=-1f) data.add(BarChartView.Bar(co, "CO"))
        if (so2 !=-1f) data.add(BarChartView.Bar(so2, "SO2"))
        if (no2 !=-1f) data.add(BarChartView.Bar(no2, "NO2"))
        if (o3 !=-1f) data.add(BarChartView.Bar(o3, "O3"))
        binding.viewMainBottom.barChart.setData(data)
    }



}
