package com.eltanix.bootoftheday.ui.shake

/**
 * File-private, so only code inside this file can refer to it.
 */
private enum class Phase { Waiting, Spinning, Result }
