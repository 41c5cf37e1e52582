/*
 * Holds one game role's details, all as strings, set field by field and then handed to
 * SubmitGameRoleInfoUtils.submit, which copies them into the SDK role parameter. The level and the
 * report type are strings here but get stricter treatment there: the level is parsed as an integer
 * and the type picks which SDK call runs. toString prints every field for logging.
 */
package com.obbenex.base.bean;

/**
 * 存储角色信息的Bean类
 *
 */

public class RoleInfo {
    private String serverId;// 服务器ID
    private String serverName;// 服务器名称
    private String playerId;// 角色ID
    private String playerName;// 角色名
    /**
     * Stored as text, but submit runs it through Integer.parseInt, so it must hold a decimal
     * integer such as "12"; null or "12a" throws NumberFormatException before any SDK call.
     */
    private String roleLevel;// 角色等级
    /**
     * submit forwards this value as the role's level-up time.
     */
    private String curServerTime;//上报数据时间
    private String vipLevel;
    /**
     * submit forwards this value unchanged as the role's creation time.
     */
    private String createRoleTime;
    /**
     * submit switches on this value, matching "1" to "6"; a null value makes that switch throw
     * NullPointerException, and any other value makes no SDK call.
     */
    private String dataType;// 上报类型

    public String getCreateRoleTime() {
        return createRoleTime;
    }

    public String getCurServerTime() {
        return curServerTime;
    }

    public String getDataType() {
        return dataType;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }


    public void setCreateRoleTime(String createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    public void setCurServerTime(String curServerTime) {
        this.curServerTime = curServerTime;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Null fields print as the text null inside the quotes.
     */
    @Override
    public String toString() {
        return "RoleInfo{" +
                "serverId='" + serverId + '\'' +
                ", " + "serverName='" + serverName + '\'' +
                ", " + "playerId='" + playerId + '\'' +
                ", " + "playerName='" + playerName + '\'' +
                ", " + "roleLevel='" + roleLevel + '\'' +
                ", " + "curServerTime='" + curServerTime + '\'' +
                ", " + "vipLevel='" + vipLevel + '\'' +
                ", " + "createRoleTime='" + createRoleTime + '\'' +
                ", " + "dataType='" + dataType + '\'' +
                '}';
    }
}
