package com.example.leonhacker

internal object NotificationsPermissionResult : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        return
    }
}
