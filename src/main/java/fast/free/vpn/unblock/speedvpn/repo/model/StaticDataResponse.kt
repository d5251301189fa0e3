/*
 * Groups settings from a response into one ApiResult subtype: ad counts and timing, switches for
 * logging, UDP relay and ad polling, and the configuration strings for automatic and manual
 * connection.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

import com.dralarex.shadowsocks.network.model.ApiResult

/**
 * Every property is nullable, so each reader must handle a missing value, such as a null
 * auto_connect_max_lines, with its own fallback.
 */
data class StaticDataResponse(
    val reward_ad_load_time: Int?,

    /** 是否开启阿里日志
     */
    val is_enable_aliyun_log: Boolean?,
    val is_ss_udp_relay: Boolean?,
    val priority_high_speed: Int?,

    /**是否清空激励广告获得的时间
     */
    val clear_reward_time: Boolean?,
    val splash_is_biding: Boolean?,
    val is_need_poll_ad: Boolean?,

    /** 自动选择配置
     */
    val connect_base_config_auto: String?,

    /** 手动选择配置
     */
    val connect_base_config_select: String?,

    /** 是否使用服务端下发的节点排列数据
     */
    val is_use_remote_auto_select: Boolean?,

    /** 自动连接节点展示最大数量
     */
    val auto_connect_max_lines: Int?,
    val interstitial_number: Int?,
    val reward_number: Int?,
    val interstitial_number_out: Int?,
    val reward_number_out: Int?,
    val first_local_reward_time: Int?

) : ApiResult()
