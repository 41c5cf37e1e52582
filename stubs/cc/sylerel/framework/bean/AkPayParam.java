// Stand-in for the channel SDK's pay request bean (sign-in and billing SDK); not the real library.
package cc.sylerel.framework.bean;

/** Plain holder of what the game sends with a pay request. */
public class AkPayParam {
    private String userid;
    private String cpBill;
    private String productId;
    private String productName;
    private String productDesc;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private float price;
    private String extension;

    public void setUserid(String userid) { this.userid = userid; }
    public void setCpBill(String cpBill) { this.cpBill = cpBill; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public void setPrice(float price) { this.price = price; }
    public void setExtension(String extension) { this.extension = extension; }

    public String getCpBill() { return cpBill; }

    @Override
    public String toString() {
        return "AkPayParam{userid=" + userid + ", cpBill=" + cpBill + ", productId=" + productId
                + ", productName=" + productName + ", productDesc=" + productDesc
                + ", serverId=" + serverId + ", serverName=" + serverName + ", roleId=" + roleId
                + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", price=" + price
                + ", extension=" + extension + "}";
    }
}
