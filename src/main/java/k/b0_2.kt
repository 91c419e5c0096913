package k

/** appcompat's MenuPresenter.Callback: e is told when a submenu opens, and answers whether it handled it. */
interface b0_2 {
    fun onCloseMenu(menu: o_2, allMenusAreClosing: Boolean)

    fun e(menu: o_2): Boolean
}
