/*
 * Plain holder of role data passed to YZXSDK.submitInfo, where it is only logged through toString.
 */
package com.lanlevio.platfrom.core.plugin.analytics;

/**
 * 上报的角色信息
 */
public class YZXAnalyticsParams {
    /**
     * Every field starts null and stays so until set; nothing here validates the values.
     */
    private String roleid;
    private String rolename;
    /**
     * Level is kept as text here, unlike the integer roleLevel of YZXPayParams.
     */
    private String rolelevel;
    private String serverid;
    private String servername;
    private String type;

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Joins all six fields into one log line; unset fields print as null.
     */
    @Override
    public String toString() {
        return "roleid=" + roleid + " rolename=" + rolename + " rolelevel=" + rolelevel
                + " serverid=" + serverid + " servername=" + servername + " type=" + type;
    }
}
