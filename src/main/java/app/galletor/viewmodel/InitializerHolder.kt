/*
 * Supplies a factory that ignores creation extras and returns a new ViewModelState.
 */
package app.galletor.viewmodel

import androidx.lifecycle.viewmodel.CreationExtras as InitializerScope

object InitializerHolder {
    val INITIALIZER: (InitializerScope) -> ViewModelState = { _ -> ViewModelState() }
}
