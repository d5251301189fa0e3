package fast.free.vpn.unblock.speedvpn.log

/**
 * 日志子数据
 * @param start_time 开始时间
 * @param is_load_success 是否成功
 * @param load_succeed_time 加载成功时间
 * @param load_failed_time 加载失败时间
 * @param request_error_code 请求广告错误码
 * @param request_error_message 请求广告错误信息
 * @param ad_unit 广告单元id
 * @param level 广告单元等级
 * @param priority 广告单元优先级
 * @param ad_type 大类型
 * @param ad_object_id 广告
 */
data class AdLogSubData(
    var start_time: Long = 0,
    var is_load_success: Long = -1,
    var load_succeed_time: Long = 0,
    var load_failed_time: Long = 0,
    var request_error_code: Long = -1,
    var request_error_message: String = "",
    var ad_unit: String = "",
    var level: Int = -1,
    var priority: Int = -1,
    var ad_type: String = "",
    var ad_price: Float = -1f,
    var ad_object_id: String = ""

) {

    /**
     * 更新是否成功  1 成功 0 失败
     * @param isSuccess 是否成功
     */
    fun updateIsLoadSuccess(isSuccess: Boolean) {
        is_load_success = if (isSuccess) {
            1
        } else {
            0
        }
    }

    /**
     * 更新加载失败时间
     */
    fun updateLoadFailedTime(errorCode: Int?, errorMsg: String?) {
        // Stores elapsed milliseconds; with start_time still 0 it holds raw epoch time. Null
        // arguments keep the earlier values (defaults -1 and "").
        load_failed_time = System.currentTimeMillis() - start_time
        errorMsg?.let { request_error_message = it }
        errorCode?.let { request_error_code = it.toLong() }
    }

    /**
     * 更新加载成功时间
     */
    fun updateLoadSucceedTime() {
        // Elapsed, not absolute: started at 1000, now 1350 gives 350.
        load_succeed_time = System.currentTimeMillis() - start_time
    }

    /**
     * 更新开始时间
     */
    fun updateStartTime() {
        // Must run before the update*Time methods, which subtract this value.
        start_time = System.currentTimeMillis()
    }

}
