package fast.free.vpn.unblock.speedvpn.event

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap

/** The app's event bus: what is posted reaches every subscriber of its type. */
class RxBus {
    companion object {
        val rxBus = RxBus()
    }

    private val bus = PublishSubject.create<Any>().toSerialized()

    internal val subscriptions = ConcurrentHashMap<Any, Disposable>()

    fun post(event: Any) = bus.onNext(event)

    fun <T> ofType(type: Class<T>): Observable<T> = bus.ofType(type)
}

/** The owner's subscription to the bus: a new one ends the one it had before. */
fun Disposable.registerInBus(owner: Any) {
    RxBus.rxBus.subscriptions.put(owner, this)?.dispose()
}
