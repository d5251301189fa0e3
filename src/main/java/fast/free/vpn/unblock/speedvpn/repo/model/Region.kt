package fast.free.vpn.unblock.speedvpn.repo.model

data class Region(
    val code: String,
    var free: Boolean,
    val iconUrl: String,
    val lines: List<Line>,
    val region: String,
    var regionId: Int,
    var rawRegionId: Int,
    var groupName: String = "",
    var groupIconUrl: String = "",
    var isGlobalSmartChannel: Boolean = false,
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore both fields.
     */
    var categoryID: Int = 0
    var localLocationId: Int = 0

    // Free regions get a negated id so they don't clash with paid ones
    fun calculateLocalLocationId(regionId: Int): Int {
        // regionId 7 gives -7 when free and 7 otherwise; 0 stays 0.
        return (if (free) -1 else 1) * regionId
    }

}
