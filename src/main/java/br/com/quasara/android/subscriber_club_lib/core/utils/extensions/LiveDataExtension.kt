package br.com.quasara.android.subscriber_club_lib.core.utils.extensions

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Observes a [LiveData] until the data is first dispatched.
 * Then it is automatically removed.
 */
@MainThread
fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
  observe(lifecycleOwner, object : Observer<T> {
    override fun onChanged(t: T?) {
      observer.onChanged(t)
      // The observer is removed only after forwarding, so the caller gets exactly one value. This
      // includes a value already held when observing starts.
      removeObserver(this)
    }
  })
}
