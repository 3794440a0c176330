/*
 * Models the server's reply to an authentication request and turns it into account and gateway
 * objects. Parse fills the mapped fields through CJson, then reads the separate client object, if
 * there is one, into the ClientProxy held in _cli. GetAccount copies identity fields into an
 * AccountInfo, and GetGateway combines the gateway address, the session and _cli. FaceCheck
 * derives a base address for the face check. The JSON keys are declared on the getters and
 * setters, not on the fields.
 */
package com.elravo.common.auth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.common.account.AccountInfo;
import com.elravo.common.account.ClientProxy;
import com.elravo.common.account.GatewayInfo;
import com.elravo.utils.CJson;
import com.elravo.utils.Respon;

import java.util.Objects;

public class AuthRespon extends Respon {

    public AuthRespon() {}

    public static AuthRespon Parse(String s) {
        JSONObject object = JSON.parseObject(s);
        // The text is parsed only once: the same JSONObject feeds both the field mapping and the
        // client lookup.
        AuthRespon res = CJson.ToObj(object, AuthRespon.class);
        JSONObject client = object.getJSONObject("client");
        // A reply without a client key leaves _cli null, and GetGateway then passes null to
        // AddCli.
        if (client != null) { res.SetCli(ClientProxy.ToObj(client)); }
        return res;
    }

    public ClientProxy Cli() { return _cli; }

    /**
     * Uses the reply's uri instead of the caller's base when uri is non-empty, then cuts
     * everything from the first /auth onward. For example, a/b/auth/login gives a/b, and a string
     * without /auth is returned whole. A null base with an empty uri throws NullPointerException.
     */
    public String FaceCheck(String base) {
        if (Addr != null && !Objects.equals(Addr, "")) { base = Addr;}
        int pos = base.indexOf("/auth");
        return (pos == -1) ?  base : base.substring(0, pos);
    }

    /**
     * Copies id, platform, binds, nick, head and attr; key, page, uri, gateway and session are not
     * carried over.
     */
    public AccountInfo GetAccount() {
        AccountInfo info = new AccountInfo();
        info.setId(getId());
        info.setPF(getPF());
        info.setBinds(getBinds());
        info.setName(getName());
        info.setIcon(getIcon());
        info.setAttr(getAttr());
        return info;
    }

    public GatewayInfo GetGateway() {
        GatewayInfo inf = new GatewayInfo();
        inf.setUrl(getGate());
        inf.setSess(getGSess());
        inf.AddCli(_cli);
        return inf;
    }

    /**
     * Returns 0 when Success() is false. On success, Id must be a decimal long, so the string 1024
     * gives 1024; otherwise parseLong throws NumberFormatException.
     */
    public long GetUid() {
        return Success() ? Long.parseLong(Id) : 0;
    }

    public void SetCli(ClientProxy c) {
        _cli = c;
    }

    /**
     * 获取
     * @return Addr
     */
    @JSONField(name = "uri")
    public String getAddr() {
        return Addr;
    }

    /**
     * 获取
     * @return Attr
     */
    @JSONField(name = "attr")
    public String getAttr() {
        return Attr;
    }

    /**
     * 获取
     * @return Binds
     */
    @JSONField(name = "binds")
    public String[] getBinds() {
        return Binds;
    }

    /**
     * 获取
     * @return GSess
     */
    @JSONField(name = "session")
    public String getGSess() {
        return GSess;
    }

    /**
     * 获取
     * @return Gate
     */
    @JSONField(name = "gateway")
    public String getGate() {
        return Gate;
    }

    /**
     * 获取
     * @return Icon
     */
    @JSONField(name = "head")
    public String getIcon() {
        return Icon;
    }

    /**
     * 获取
     * @return id
     */
    @JSONField(name = "characterid")
    public String getId() {
        return Id;
    }

    /**
     * 获取
     * @return Key
     */
    @JSONField(name = "acc-key")
    public String getKey() {
        return Key;
    }

    /**
     * 获取
     * @return Name
     */
    @JSONField(name = "nick")
    public String getName() {
        return Name;
    }

    /**
     * 获取
     * @return PF
     */
    @JSONField(name = "platform")
    public String getPF() {
        return PF;
    }

    /**
     * 获取
     * @return Page
     */
    @JSONField(name = "page")
    public String getPage() {
        return Page;
    }

    /**
     * 设置
     * @param addr
     */
    @JSONField(name = "uri")
    public void setAddr(String addr) {
        Addr = addr;
    }

    /**
     * 设置
     * @param attr
     */
    @JSONField(name = "attr")
    public void setAttr(String attr) {
        Attr = attr;
    }

    /**
     * 设置
     * @param binds
     */
    @JSONField(name = "binds")
    public void setBinds(String[] binds) {
        Binds = binds;
    }

    /**
     * 设置
     * @param gSess
     */
    @JSONField(name = "session")
    public void setGSess(String gSess) {
        GSess = gSess;
    }

    /**
     * 设置
     * @param gate
     */
    @JSONField(name = "gateway")
    public void setGate(String gate) {
        Gate = gate;
    }

    /**
     * 设置
     * @param icon
     */
    @JSONField(name = "head")
    public void setIcon(String icon) {
        Icon = icon;
    }

    /**
     * 设置
     * @param id
     */
    @JSONField(name = "characterid")
    public void setId(String id) {
        Id = id;
    }

    /**
     * 设置
     * @param key
     */
    @JSONField(name = "acc-key")
    public void setKey(String key) {
        Key = key;
    }

    /**
     * 设置
     * @param name
     */
    @JSONField(name = "nick")
    public void setName(String name) {
        Name = name;
    }

    /**
     * 设置
     * @param pF
     */
    @JSONField(name = "platform")
    public void setPF(String pF) {
        PF = pF;
    }

    /**
     * 设置
     * @param page
     */
    @JSONField(name = "page")
    public void setPage(String page) {
        Page = page;
    }

    private String Addr;
    private String Attr;
    private String[] Binds;
    private String GSess; // 网关session
    private String Gate; // 网关访问接口
    private String Icon;
    /**
     * Filled from the characterid key; GetUid parses it as a long, and GetAccount passes it on as
     * the account id.
     */
    private String Id;
    private String Key;
    private String Name;
    private String PF;
    private String Page;

    /**
     * No JSON key maps to this field; only Parse or SetCli set it.
     */
    private ClientProxy _cli;
}
