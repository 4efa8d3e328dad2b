/*
 * Holds the fixed option lists for skins and outfit colors, and cleans up a user's color choices
 * against the color list. Both lists are sorted with String's natural, case-sensitive order when
 * the object is first used.
 */
package com.eltanix.bootoftheday.logic

/** Static catalog data as directly accessible Strings */
object BootCatalog {

    /** Skins: sorted once at class load */
    val skinsSorted: List<String> = listOf(
        "Alligator", "Antelope", "Beaver", "Big Bass", "Bison",
        "Boar", "Brahma Bison", "Caiman", "Camel",
        "Canebrake", "Cape Buffalo",
        "Carpincho", "Crocodile", "Deer Skin",
        "Elephant", "Elephant P*\$&@",
        "Elk", "Elk Butt",
        "Giraffe", "Goat", "Hair on Hide", "Hippo", "Horsebutt", "Hungry Hippo", "Hungy Elephant",
        "Kangaroo", "Karung", "Kudu",
        "Leather",
        "Lizard", "Lochness",
        "Ostrich FQ", "Ostrich Leg", "Ostrich SM",
        "Other", "Python",
        "Rattlesnake", "Rough Out",
        "Sanded Stingray",
        "Sasquatch", "Shark", "Shrunken Shoulder",
        "Sow",
        "Stingray",
        "Water Buffalo", "Warthog", "Wildebeest", "Yak", "Zebra"
    ).sorted()

    /** Outfit colors: static string names — sorted once at class load */
    val outfitColorsSorted: List<String> = listOf(
        "Black", "White", "Cream", "Tan", "Camel", "Brown", "Chocolate",
        "Grey", "Charcoal", "Navy", "Denim", "Burgundy", "Maroon",
        "Olive", "Sage", "Red", "Orange", "Gold", "Silver", "Dusty Rose",
    ).sorted()

    /**
     * Upper bound on the result size of normalizedOutfitTags.
     */
    const val maxOutfitTagCount: Int = 5

    /** Keeps known colors only, without duplicates, up to [maxOutfitTagCount]. */
    fun normalizedOutfitTags(selection: List<String>): List<String> {
        val seen = HashSet<String>()
        val out = mutableListOf<String>()
        for (color in selection) {
            // Unknown colors are skipped, and so are repeats, because seen.add returns false for a
            // color it already holds. For ["Red", "Pink", "Red", "Navy"], the result is ["Red",
            // "Navy"].
            if (!outfitColorsSorted.contains(color) || !seen.add(color)) continue
            out.add(color)
            // Stops at the fifth kept color, and first-seen order is preserved.
            if (out.size >= maxOutfitTagCount) break
        }
        return out
    }
}
