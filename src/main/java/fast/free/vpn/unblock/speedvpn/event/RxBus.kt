package fast.free.vpn.unblock.speedvpn.event

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap

/** The app's event bus: what is posted reaches every subscriber of its type. */
class RxBus {
    companion object {
        val rxBus = RxBus()
    }

    private val bus = PublishSubject.create<Any>().toSerialized()

    internal val subscriptions = ConcurrentHashMap<Any, CompositeDisposable>()

    fun post(event: Any) = bus.onNext(event)

    fun <T> ofType(type: Class<T>): Observable<T> = bus.ofType(type)
}

/** Keeps the subscription with the owner's others. */
fun Disposable.registerInBus(owner: Any) {
    RxBus.rxBus.subscriptions.getOrPut(owner) { CompositeDisposable() }.add(this)
}
