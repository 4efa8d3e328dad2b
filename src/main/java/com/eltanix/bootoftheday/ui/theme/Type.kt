package com.eltanix.bootoftheday.ui.theme

import androidx.compose.material3.Typography

/** Material's default type scale, handed to MaterialTheme by BootOfTheDayTheme. */
val typography = Typography()
