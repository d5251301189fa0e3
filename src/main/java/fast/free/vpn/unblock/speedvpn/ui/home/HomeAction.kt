/*
 * Default dialog and IP-refresh actions for the home screen, which run only when the implementer
 * is a HomeActivity, through withAction. Each dialog is added to the activity's dialogList.
 * updateIpFromClash looks up the current Clash group in a coroutine and maps its selected proxy
 * name to an IP through a JSON table kept in preferences.
 */
package fast.free.vpn.unblock.speedvpn.ui.home

import com.github.kr328.clash.core.model.ProxySort
import com.google.gson.Gson
import fast.free.vpn.unblock.speedvpn.clash.util.withClash
import fast.free.vpn.unblock.speedvpn.repo.model.ServerNameIpInfo
import fast.free.vpn.unblock.speedvpn.ui.widget.dialog.ServerPreferConfirmDialog
import fast.free.vpn.unblock.speedvpn.ui.widget.dialog.TipWatchRewardVideoDialog
import kotlinx.coroutines.launch

interface HomeAction {

	fun showServerPreferConfirmDialog(
		onConfirmCb: (() -> Unit)? = null,
		onCancelCb: (() -> Unit)? = null,
		onDialogCancel: (() -> Unit)? = null
	) = withAction {
		// Skips showing a dialog on a finishing activity.
		if (isFinishing) return@withAction

		dialogList += ServerPreferConfirmDialog(context, {
			// cancel() also fires the cancel listener below, so "not now" calls onCancelCb and
			// then onDialogCancel, while okButton dismisses without it.
			notNowButton = { onCancelCb?.invoke();this.cancel() }
			okButton = {
				onConfirmCb?.invoke()
				this.dismiss()
			}
			setOnCancelListener { onDialogCancel?.invoke() }
			show()
		})

	}

	fun showTipWatchRewardVideoDialog(
		onConfirmCb: (() -> Unit)? = null,
		onCancelCb: (() -> Unit)? = null,
	) = withAction {
		if (isFinishing) return@withAction
		dialogList += TipWatchRewardVideoDialog(this, {
			confirmCb = { onConfirmCb?.invoke();this.cancel() }
			cancelCb = { onCancelCb?.invoke();this.cancel() }
			show()
		})
	}

	fun updateIpFromClash() = withAction {
		launch {
			(withClash {

				val group = queryProxyGroup(appPreferences.currentClashGroupName, ProxySort.Default)

				if (group.proxies.isEmpty()) return@withClash null

				// Unparseable JSON becomes null, then an empty map, so ip is null.
				val serverNameIpInfo: ServerNameIpInfo? = try {
					Gson().fromJson(appPreferences.serverNameIpInfo, ServerNameIpInfo::class.java)
				} catch (e: Throwable) {
					e.printStackTrace()
					null
				}

				val ip = (serverNameIpInfo?.map.let { it ?: mapOf<String, String>() })[group.now]

				ip
			})?.let {
				appPreferences.getConnectedIp = it
				homeVM.updateIpInfo(it)
			}
		}
	}

	// Runs the block only when this action is implemented by HomeActivity.
	private fun withAction(block: HomeActivity.() -> Unit) {
		if (this is HomeActivity) {
			block()
		}
	}
}
