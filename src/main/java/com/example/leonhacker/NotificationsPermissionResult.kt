package com.example.leonhacker

private object NotificationsPermissionResult : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        return
    }
}
