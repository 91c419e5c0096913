package k

/** appcompat's MenuBuilder. */
typealias o_2 = androidx.appcompat.view.menu.MenuBuilder
