/*
 * Builds an AkRoleParam from a RoleInfo and forwards it to the AkSDK singleton, choosing the call
 * by the role's dataType code. Only codes "2" (create role), "3" (start game) and "4" (level up)
 * reach the SDK; "1", "5", "6" and unknown codes stop after the parameter is built. The static
 * mRoleInfo slot is separate from submit, which reads only its argument.
 */
package com.obbenex.base.bean;

import android.app.Activity;

import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.openapi.AkSDK;

/**
 * 提交游戏内角色信息类
 *
 */
public class SubmitGameRoleInfoUtils {
    // 选择服务器（支持切换角色）
    // 当用户选择某个服务器并进入游戏时，上报服务器信息
    private static final String COMMIT_SELECT_SERVER = "1";
    // 创建角色
    private static final String COMMIT_CREATE_ROLE = "2";
    // 开始游戏
    // 当用户确定选择的服务器，进入这个服务器时执行的上报
    private static final String COMMIT_START_GAME = "3";
    // 角色升级
    private static final String COMMIT_LEVEL_UP = "4";
    // 退出登录，登出时
    private static final String COMMIT_LOGOUT = "5";
    // 创建角色界面
    private static final String COMMIT_CREATE_ROLE_VIEW = "6";

    // 用于获取游戏内角色信息
    private static RoleInfo mRoleInfo = null;

    /**
     * Returns null until setRoleInfo has been called; the value is one static slot shared by the
     * whole process.
     */
    public static RoleInfo getRoleInfo() {
        return mRoleInfo;
    }

    public static void setRoleInfo(RoleInfo roleInfo) {
        mRoleInfo = roleInfo;
    }

    public static void submit(Activity activity, RoleInfo roleInfo) {

        AkRoleParam param = new AkRoleParam();//参数对象
        param.setRoleId(roleInfo.getPlayerId());//游戏中角色id
        param.setRoleName(roleInfo.getPlayerName());//游戏中角色名称
        // Parsing happens before the switch, so a non-numeric level aborts every report type, even
        // those that make no SDK call.
        param.setRoleLevel(Integer.parseInt(roleInfo.getRoleLevel()));//游戏中角色等级
        param.setServerId(roleInfo.getServerId());//游戏中区服id
        param.setServerName(roleInfo.getServerName());//游戏中区服名称
        param.setRoleCreateTime(roleInfo.getCreateRoleTime());//角色创建时间
        param.setRoleLevelTime(roleInfo.getCurServerTime());//角色升级时间

        // A String switch calls hashCode on the value, so a null dataType throws
        // NullPointerException here.
        switch (roleInfo.getDataType()) {
            case COMMIT_SELECT_SERVER:
                //选择游戏区
                break;
            // 当用户在创建角色界面点击"立即创建"时上报数据
            case COMMIT_CREATE_ROLE:
                AkSDK.getInstance().createRole(param);//创建角色
                break;

            // 当用户确定选择的服务器，进入这个服务器时执行的上报
            case COMMIT_START_GAME:
                // Start game sends three calls in this order; only the last one carries the role
                // parameter.
                AkSDK.getInstance().ClickEnterGameButton();//游戏中点击开始游戏按钮
                AkSDK.getInstance().GameServerSelect();//进入游戏服
                AkSDK.getInstance().enterGame(param);//客户端统计进入游戏
                break;

            case COMMIT_LEVEL_UP:
                AkSDK.getInstance().roleUpLevel(param);//升级角色信息
                break;
            case COMMIT_LOGOUT:
                break;

            case COMMIT_CREATE_ROLE_VIEW:
                break;
        }

    }

}
