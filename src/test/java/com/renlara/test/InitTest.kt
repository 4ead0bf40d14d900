package com.renlara.test

import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.ui.activity.PrivacyPolicyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class InitTest : HostTestBase() {

    @Test
    fun firstStartShowsPolicyThenInitLoadsTheServerSwitches() {
        server.setSwitch("is_certification_flag", true)
        sdk.initSDK(game, config)
        val policy = nextActivity<PrivacyPolicyActivity>()
        tap(policy.view("btn_positive"))
        waitForCall("initSuccess")
        assertTrue(policy.isFinishing)
        assertEquals(true, BaseCache.getInstance()["is_certification_flag", false])
        assertTrue(BaseCache.getInstance()["cs_url", ""].startsWith(server.baseUrl))
    }
}
