package com.renlara.sdk.function.submit.bean

import java.io.Serializable

/**
 * 游戏角色信息
 */
class GameRoleBean(
    var roleId: String? = null,
    var roleName: String? = null,
    var roleLevel: String? = null,
    var vipLevel: String? = null,
    var gameZoneId: String? = null
) : Serializable
