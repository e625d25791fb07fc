// Stand-in for androidx.lifecycle's ViewModel, AndroidViewModel and viewModelScope (a main-thread scope).
package androidx.lifecycle

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

abstract class ViewModel {
    /**
     * This scope is never cancelled, unlike androidx, which cancels it when the ViewModel is
     * cleared.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
}

open class AndroidViewModel(private val application: Application) : ViewModel() {
    @Suppress("UNCHECKED_CAST")
    fun <T : Application> getApplication(): T = application as T
}

val ViewModel.viewModelScope: CoroutineScope
    get() = scope
