package fast.free.vpn.unblock.speedvpn.log

/**
 * 日志数据
 *
 * @param duration 总的请求广告时长
 * @param total_start_time 总的开始时间
 * @param total_is_load_success 总的是否加载成功
 * @param total_timeout_time 总的超时时间
 * @param total_load_succeed_time 总的成功时间
 * @param total_load_failed_time 总的失败时间
 * @param total_request_failed_info 总的失败信息
 */
data class AdLogData(
    var duration: Long = -1,
    var first_ad_load_success_duration: Long = -1,
    var total_start_time: Long = 0,
    var total_is_load_success: Long = -1,
    var total_timeout_time: Long = 0,
    var total_load_succeed_time: Long = 0,
    var total_load_failed_time: Long = 0,
    var total_request_failed_info: String = "",
    var adLogSubData: List<List<AdLogSubData>>? = null,
    var request_id: String = "",
    var cacheListString: String = "",
    var cache_interstitial_ad_size: Int = -1,
    var cache_reward_ad_size: Int = -1,
)
