package com.obbenex.base.listener;

/**
 * What the game page asks of the main activity through the web view's JS bridge.
 */
public interface IMainActivity {
    void onClickEgretInput(String strText);

    void jsCallCharge(String serverID, String serverName, String roleId, String roleName
            , String itemId, String itemName, String money, String itemDesc, String roleLevel, String vip);

    void jsSubmitRoleData(String serverID, String serverName, String roleId, String playerName
            , String roleLevel, String curServerTime, String vip, String createRoleTime, String roleOperate);

    void loginGame();
}
