/*
 * Keeps one account for the whole process, loaded lazily from local_acc.txt in the internal
 * directory and written back to the same file. UpdateAcc sets all four fields and saves at once.
 * SaveAcc writes either the JSON or an empty string, so an empty acc_key leads to a blank account
 * on the next process start. The annotations on the accessors give the JSON keys acc_key, acc_id,
 * acc_sess and acc_platform, which Parse reads back.
 */
package com.elravo.common.account;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.common.FileStore;
import com.elravo.utils.CJson;

import java.util.Objects;

public class LocalAcc extends CJson {
    private   String                     acc_key;

    private   long                       acc_id;

    private   String                     acc_session;

    private   String                     acc_platform;

    private   static LocalAcc            _local_acc;

    private   static   final   String   _acc_file = "local_acc.txt";

    /**
     * A blank account has an empty key, so IsValid reports false for it.
     */
    public LocalAcc() {
        acc_key     = "";
        acc_id      = 0L;
        acc_session = "";
        acc_platform= "";
    }

    public static LocalAcc Parse(String acc_json) {
        return CJson.ToObj(acc_json,LocalAcc.class);
    }

    /**
     * Loads once per process. FileStore.Create() must run first: the store is used unchecked.
     * GetFile returns only the first line, so the saved JSON must fit on one line. A missing or
     * empty file gives a blank account.
     */
    public static LocalAcc Get(){
        if(_local_acc==null){
            String                  acc_json    = FileStore.Get().GetFile(_acc_file,false);
            if(Objects.equals(acc_json, "")){
                //no account
                _local_acc=new LocalAcc();
            }else {
                _local_acc=Parse(acc_json);
            }
        }
        return _local_acc;
    }

    /**
     * Returns a new object holding platform and id only; later updates to this account do not
     * reach it.
     */
    public LocalAccInfo GetInfo(){
        return new LocalAccInfo(acc_platform,acc_id);
    }

    /**
     * Only the key decides validity; id, session and platform are not checked.
     */
    public boolean IsValid(){
        return !Objects.equals(acc_key, "");
    }

    /**
     * Unlike ToJson, this writes the id as a decimal string, so 42 becomes "42".
     */
    public JSONObject LocalJson(){
        JSONObject      acc_jso         = new JSONObject();
        acc_jso.put("acc_key",acc_key);
        acc_jso.put("acc_id",getAccIdStr());
        acc_jso.put("acc_sess",getAccSession());
        acc_jso.put("acc_platform",getPlatform());
        return acc_jso;
    }

    /**
     * Writes to the internal directory, the same place Get reads from, and depends on
     * FileStore.Create having run.
     */
    public void SaveAcc(){
        FileStore           store       = FileStore.Get();
        if(!Objects.equals(acc_key, "")){
            FileStore.Get().WriteFile(store.GetPath(_acc_file,false),ToJson());
        }else {
            FileStore.Get().WriteFile(store.GetPath(_acc_file,false),"");
        }
    }

    /**
     * Every update saves, so each call rewrites the file.
     */
    public void UpdateAcc(String  acc_key,long  acc_id,String  acc_session,  String platform){
        this.acc_key        = acc_key;
        this.acc_id         = acc_id;
        this.acc_session    = acc_session;
        this.acc_platform   = platform;
        //save local
        SaveAcc();
    }

    @JSONField(name = "acc_key")
    public String getAccKey() {
        return acc_key;
    }

    @JSONField(name = "acc_id")
    public long getAccId() {
        return acc_id;
    }

    public String getAccIdStr() {
        return Long.toString(getAccId());
    }

    @JSONField(name = "acc_sess")
    public String getAccSession() {
        return acc_session;
    }

    @JSONField(name = "acc_platform")
    public String getPlatform() {
        return acc_platform;
    }

    @JSONField(name = "acc_key")
    public void setAccKey(String acckey) {
        this.acc_key = acckey;
    }

    @JSONField(name = "acc_id")
    public void setAccId(long accid) {
        this.acc_id = accid;
    }

    @JSONField(name = "acc_sess")
    public void setAccSession(String session) {
        this.acc_session = session;
    }

    @JSONField(name = "acc_platform")
    public void setPlatform(String platform) {
        this.acc_platform = platform;
    }
}
