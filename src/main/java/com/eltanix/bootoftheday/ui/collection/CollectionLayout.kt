package com.eltanix.bootoftheday.ui.collection

/**
 * Layout modes for the Collection screen.
 */
private enum class CollectionLayout { Rows, ThumbnailWall }
