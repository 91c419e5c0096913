package app.galletor.viewmodel

import androidx.lifecycle.ViewModel

/**
 * The view model that InitializerHolder's initializer makes; it holds no state of its own.
 */
class ViewModelState : ViewModel()
