/*
 * Mutable bean for one role report: data type, server, role and level, VIP, currency, power,
 * party, profession, gender and friendship, each with a plain getter and setter and each 0 or null
 * until set.
 */
package naf.sdk.shell.proxy;

/** The game's role report; dataType 2 create, 3 login, 4 level up (these reach the server), others the channel only. */
public class NafUserExtraData {
    /**
     * Any int is accepted; setDataType does no check against the values listed above.
     */
    private int dataType;
    private int serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    /**
     * vip, power and roleLevel are ints with no bounds enforced here.
     */
    private int vip;
    /**
     * An int count, while banlance beside it is a String, so callers must format that value
     * themselves.
     */
    private int remainCoinNum;
    private String banlance;
    private int power;
    /**
     * partyId and partyRoleId are ints paired with free-text names; the bean never checks that an
     * id and its name agree.
     */
    private int partyId;
    private String partyName;
    private int partyRoleId;
    private String partyRoleName;
    /**
     * Same id-and-name pairing as the party fields: professionId is numeric and profession is
     * text.
     */
    private int professionId;
    private String profession;
    /**
     * roleGender and friendShip are plain strings with no fixed set of values in this class.
     */
    private String roleGender;
    private String friendShip;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getRemainCoinNum() {
        return remainCoinNum;
    }

    public void setRemainCoinNum(int remainCoinNum) {
        this.remainCoinNum = remainCoinNum;
    }

    public String getBanlance() {
        return banlance;
    }

    public void setBanlance(String banlance) {
        this.banlance = banlance;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getPartyId() {
        return partyId;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public int getPartyRoleId() {
        return partyRoleId;
    }

    public void setPartyRoleId(int partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public String getPartyRoleName() {
        return partyRoleName;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public int getProfessionId() {
        return professionId;
    }

    public void setProfessionId(int professionId) {
        this.professionId = professionId;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getRoleGender() {
        return roleGender;
    }

    public void setRoleGender(String roleGender) {
        this.roleGender = roleGender;
    }

    public String getFriendShip() {
        return friendShip;
    }

    /**
     * Like every setter here, stores the value directly, so a null string is kept as null.
     */
    public void setFriendShip(String friendShip) {
        this.friendShip = friendShip;
    }
}
