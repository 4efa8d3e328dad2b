package com.eltanix.bootoftheday.ui.bean

/** Search radius presets. */
private enum class RadiusOption(val label: String, val miles: Double?) {
    /**
     * Unlimited carries null miles, so callers must check for null before comparing a distance.
     */
    Unlimited("Unlimited", null),
    Miles20("20 miles", 20.0),
    Miles30("30 miles", 30.0),
    Miles40("40 miles", 40.0),
    Miles50("50 miles", 50.0),
    Miles60("60 miles", 60.0),
    Miles70("70 miles", 70.0),
    Miles80("80 miles", 80.0),
    Miles90("90 miles", 90.0),
    Miles100("100 miles", 100.0),
    Miles125("125 miles", 125.0),
    Miles150("150 miles", 150.0),
    Miles175("175 miles", 175.0),
    Miles200("200 miles", 200.0),
}
