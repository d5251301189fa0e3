package com.github.kr328.kaidl

import android.os.Binder
import android.os.Parcel

abstract class TransactionContext : Binder() {
    abstract fun requestCancel()

    /**
     * Only TRANSACTION_requestCancel is handled here. Other codes are passed to Binder, whose result
     * is returned.
     */
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {
            TRANSACTION_requestCancel -> {
                requestCancel()
            }
            else -> return super.onTransact(code, data, reply, flags)
        }

        return true
    }

    companion object {
        const val TRANSACTION_requestCancel = FIRST_CALL_TRANSACTION + 0
    }
}
