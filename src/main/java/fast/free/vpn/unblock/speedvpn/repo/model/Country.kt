/*
 * Defines a Room entity for one country; SpeedVPNConverters supplies the conversion Room needs to
 * store the regions list.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

import fast.free.vpn.unblock.speedvpn.database.SpeedVPNConverters

/**
 * cacheId defaults to 0, which Room's autoGenerate treats as unset, so each insert receives a
 * fresh key.
 */
@Entity
@TypeConverters(SpeedVPNConverters::class)
data class Country(
    @PrimaryKey(autoGenerate = true)
    val cacheId: Int = 0,
    val category: String,
    val categoryID: Int,
    val country: String,
    val countryID: Int,
    val iconURL: String,
    val name: String,
    val needUdping: Boolean,
    val regions: List<Region>
)
