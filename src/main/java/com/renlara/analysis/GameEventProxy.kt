/*
 * Forwards every analytics event and lifecycle call to one wrapped IEventImpl, so callers can
 * treat any implementation as both IEventImpl and ILifeCycleImpl. Event methods pass their
 * arguments through unchanged. Lifecycle calls reach the wrapped object only when it also
 * implements ILifeCycleImpl. The proxy keeps no state of its own, so call order is whatever the
 * wrapped implementation needs.
 */
package com.renlara.analysis

import android.app.Activity
import android.app.Application

import com.renlara.analysis.bean.PayEvent
import com.renlara.analysis.impl.IEventImpl
import com.renlara.analysis.impl.ILifeCycleImpl

import org.json.JSONObject

/**
 * The wrapped implementation is fixed at construction and is the only target of every call.
 */
class GameEventProxy(private val iEvent: IEventImpl) : IEventImpl, ILifeCycleImpl {

    override fun initSDK(application: Application, debug: Boolean) {
        iEvent.initSDK(application, debug)
    }

    override fun onEventRegister(registerType: String, accountId: String?) {
        iEvent.onEventRegister(registerType, accountId)
    }

    override fun onEventLogin(loginType: String, accountId: String, success: Boolean) {
        iEvent.onEventLogin(loginType, accountId, success)
    }

    override fun onEventLogin(loginType: String, success: Boolean) {
        iEvent.onEventLogin(loginType, success)
    }

    override fun onEventCreateGameRole(roleId: String, roleName: String?) {
        iEvent.onEventCreateGameRole(roleId, roleName)
    }

    override fun onEventUpdateLevel(level: Int) {
        iEvent.onEventUpdateLevel(level)
    }

    override fun onEventPay(payEvent: PayEvent) {
        iEvent.onEventPay(payEvent)
    }

    override fun onEventCustomDefine(event: String, param: JSONObject?) {
        iEvent.onEventCustomDefine(event, param)
    }

    override fun onCreate(activity: Activity?) {
        // Lifecycle calls are silently dropped when the wrapped implementation lacks
        // ILifeCycleImpl.
        if (iEvent is ILifeCycleImpl) {
            // The smart cast works because iEvent is a private val and cannot change between the
            // check and the call.
            iEvent.onCreate(activity)
        }
    }

    override fun onResume(activity: Activity?) {
        if (iEvent is ILifeCycleImpl) {
            iEvent.onResume(activity)
        }
    }

    override fun onPause(activity: Activity?) {
        if (iEvent is ILifeCycleImpl) {
            iEvent.onPause(activity)
        }
    }
}
