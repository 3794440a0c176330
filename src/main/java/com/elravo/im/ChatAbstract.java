/*
 * Keeps one abstract node per partner id in a map, updates it from the chat calls and hands it to
 * JS as a list sorted newest first. Load either reads the whole object back from its file by Java
 * serialization or builds an empty one bound to that file. A change to a node calls TouchSave,
 * which reaches SaveInfos and writes the whole object again asynchronously. SetAbs, SetAttr and
 * ClearUnread change a node; Remove changes the map only when it finds the id. So the file follows
 * each single change rather than a batch.
 */
package com.elravo.im;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elravo.common.AsyncTasks;
import com.elravo.common.FileStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The roster's abstract: per partner the last message and its place, the unread count and the
 * attributes set by JS. Saved whole by Java serialization like the roster.
 */
public class ChatAbstract extends ChatInfos implements Serializable
{
    /**
     * Fixed at 1 so that files written by this class stay readable while its serialized form does
     * not change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * File name of the store, joined under the user's path by ChatDef.SavePath.
     */
    protected static final String CHAT_ABSTRACT_DB = "chat_abstract_v_one.txt" ;

    static class AbsNode implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public String Meet ;
        public String Info ;
        public String Page ;
        public int    WnIdx ;   /* ChatDef.MakeWNIdx packed */
        public String MsgType ;
        public int    Count ;   /* unread */
        public long   Time ;
        public int    Stat ;
        public int    Attr ;

        /**
         * Keys match the roster items of ChatMgr.GetAbstract; WnIdx goes out under "Idx".
         */
        public JSONObject GetJsValue()
        {
            JSONObject ret = new JSONObject() ;
            ret.put("Meet" , Meet) ;
            ret.put("Info" , Info) ;
            ret.put("Page" , Page) ;
            ret.put("Idx" , WnIdx) ;
            ret.put("MsgType" , MsgType) ;
            ret.put("Count" , Count) ;
            ret.put("Time" , Time) ;
            ret.put("Stat" , Stat) ;
            ret.put("Attr" , Attr) ;
            return ret ;
        }
    }

    /**
     * Keyed by partner id; each node's Meet repeats its key.
     */
    public Map<String, AbsNode> Abs ;

    public ChatAbstract()
    {
        super() ;
        Abs = new HashMap<String, AbsNode>() ;
    }

    /**
     * A missing or unreadable file gives an empty abstract, as UserChat uses it unchecked.
     */
    public static ChatAbstract Load( String uPath )
    {
        FileStore fs = FileStore.Get() ;
        ChatDef cdf = new ChatDef( CHAT_ABSTRACT_DB , uPath ) ;
        byte[] buff = fs.GetFileData( fs.InternalFilesDir + cdf.SavePath() ) ;
        if( buff != null )
        {
            try
            {
                ObjectInputStream ois = new ObjectInputStream( new ByteArrayInputStream(buff) ) ;
                // A read object keeps the _save_path it was saved with, so it is not given Init
                // again.
                return (ChatAbstract)(ois.readObject()) ;
            }
            catch( IOException|ClassNotFoundException e )
            {
                ChatMgr.DLog("chat_abstract load object err ! ");
            }
        }
        // Reached with no file or after a failed read; the directory is made so that the first
        // save has a place to go.
        fs.FileMakeDir(uPath) ;
        ChatAbstract ret = new ChatAbstract() ;
        ret.Init( cdf ) ;
        return ret ;
    }

    /**
     * Keeps the partner's attributes; count is the unread count the caller gives.
     */
    public void SetAbs( String meetid , String info , String ppflag , int wn_idx , String typ ,
                        int chatn , long time , int stat )
    {
        // A new partner gets a node with Attr 0, and an existing one keeps its Attr, since only
        // SetAttr changes it.
        AbsNode nd = Abs.get(meetid) ;
        if( nd == null )
        {
            nd = new AbsNode() ;
            nd.Meet = meetid ;
            Abs.put( meetid , nd ) ;
        }
        nd.Info = info ;
        nd.Page = ppflag ;
        nd.WnIdx = wn_idx ;
        nd.MsgType = typ ;
        nd.Count = chatn ;
        nd.Time = time ;
        nd.Stat = stat ;
        TouchSave() ;
    }

    /**
     * ERR_NO_MEET when the partner has no abstract.
     */
    public int SetAttr( String meetid , int attr )
    {
        AbsNode nd = Abs.get(meetid) ;
        if( nd == null )
        {
            return ChatMgr.ERR_NO_MEET ;
        }
        nd.Attr = attr ;
        TouchSave() ;
        return 0 ;
    }

    public int ClearUnread( String meetid )
    {
        AbsNode nd = Abs.get(meetid) ;
        if( nd == null )
        {
            return ChatMgr.ERR_NO_MEET ;
        }
        // Leaves the rest of the node, so the partner stays in the roster with Count 0.
        nd.Count = 0 ;
        TouchSave() ;
        return 0 ;
    }

    public void Remove( String meetid )
    {
        // Saves only when the id was present; removing an unknown id writes nothing.
        if( Abs.remove(meetid) != null )
        {
            TouchSave() ;
        }
    }

    /**
     * Newest message first.
     */
    public JSONArray GetJsValue()
    {
        ArrayList<AbsNode> lst = new ArrayList<AbsNode>( Abs.values() ) ;
        // Descending by Time: nodes at 100 and 250 come out with 250 first; equal times keep the
        // order the map gave.
        lst.sort( (m,n)->Long.compare(n.Time , m.Time) ) ;
        JSONArray ret = new JSONArray() ;
        for( AbsNode nd : lst )
        {
            ret.add( nd.GetJsValue() ) ;
        }
        return ret ;
    }

    @Override
    public void SaveInfos() throws IOException
    {
        FileStore fs = FileStore.Get() ;
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(byteOut) ;
        // Writes this object, so the map and the inherited _save_path go into the file together.
        oos.writeObject(this) ;
        oos.flush();
        ChatMgr.DLog("chat_abstract SaveInfos");
        fs.AsyncSaveFile( _save_path , false , byteOut.toByteArray() , true , new FileStore.SaveFileCallBack(){
            @Override
            public void onError(AsyncTasks.TaskBase caller, int err ){
                ChatMgr.DLog("chat_abstract save err " + err );
            }
        } ) ;
    }
}
