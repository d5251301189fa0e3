/*
 * Supplies the common fields each request sends, with defaults filled when the object is built,
 * from Koin, the App instance and build settings.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

import fast.free.vpn.unblock.speedvpn.BuildEnv
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import fast.free.vpn.unblock.speedvpn.utils.languageTAG

import org.koin.core.context.GlobalContext

open class BaseRequest (
        val device:String="Android",
        val mac:String=GlobalContext.get().scopeRegistry.rootScope.get<AppPreferences>().deviceIdLazy.toString(),
        val langue:String = languageTAG(),
        val package_name:String = if (BuildEnv.Version()==1) { fast.free.vpn.unblock.speedvpn.App.app.packageName } else {
                fast.free.vpn.unblock.speedvpn.App.app.packageName+".test"
        } ,
        val app_version: String = "2.0.2",
        val org:String = if (BuildEnv.isUseSVPNBeta()) { "svpn-beta" }
        else "svpn",
        val channel:String = "google"
)
