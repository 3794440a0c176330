/*
 * Stores one day's chat messages for a user, grouped into one MsgWater per conversation partner,
 * and persists the whole page with Java serialization. Make loads a page from the file named by
 * PagePara, or creates an empty one. NodeComing appends incoming messages and calls TouchSave.
 * Readers find a conversation by id or by its position in ChatWaters. Within this class waters are
 * only appended, so a position once returned still names the same water.
 */
package com.elravo.im;

import com.elravo.common.AsyncTasks;
import com.elravo.common.FileStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;

public class ChatPage extends ChatInfos implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Holds the page key. Init sets it from the ChatDef key, and UserChat reads it through
     * PageFlag and uses it as its cache key.
     */
    protected String _page_flag ;

    public ArrayList<MsgWater> ChatWaters ;

    public ChatPage( ){
        super() ;
        _page_flag = "" ;
        ChatWaters = new ArrayList<MsgWater>();
    }

    public MsgWater MeetWater( String meetid )
    {
        for( int i = 0 ; i < ChatWaters.size() ; ++i )
        {
            if( ChatWaters.get(i).MeetId.equals(meetid) )
            {
                return ChatWaters.get(i) ;
            }
        }
        return null ;
    }

    /**
     * An out-of-range index gives null instead of throwing.
     */
    public MsgWater MeetWater( int meet_idx )
    {
        if( meet_idx < 0 || meet_idx >= ChatWaters.size() )
        {
            return null ;
        }
        return ChatWaters.get(meet_idx) ;
    }

    /**
     * Deletes the same file that Make reads, so both must build the path the same way.
     */
    public static void Destroy( String uPath , String ppflag )
    {
        FileStore fs = FileStore.Get() ;
        PagePara cdf = new PagePara( ppflag , uPath ) ;
        fs.RemoveFile( fs.InternalFilesDir + cdf.SavePath() );
    }

    public static ChatPage Make(String uPath , String ppflag )
    {
        ChatPage ret = null ;

        FileStore fs = FileStore.Get() ;
        ChatDef cdf = new PagePara( ppflag , uPath ) ;
        byte[] buff = fs.GetFileData( fs.InternalFilesDir + cdf.SavePath() );
        // A null buffer means the page is missing. The user's directory is created if needed, and
        // a new empty page keyed by ppflag is returned.
        if( buff == null )
        {
            ChatMgr.DLog("chat_page not find");
            if( FileStore.Get().FileMakeDir(uPath) )
            {
                ChatMgr.DLog("chat_page not find create path succuss!!" + uPath) ;
            }
            ret = new ChatPage() ;
            ret.Init( cdf );
            return  ret ;
        }

        ChatMgr.DLog("chat_page has find");
        // A file that cannot be deserialized yields null, not a fresh page, so callers such as
        // GetPage must handle null.
        try
        {
            ByteArrayInputStream is = new ByteArrayInputStream(buff) ;
            ObjectInputStream ois = new ObjectInputStream(is);
            ret = (ChatPage)(ois.readObject()) ;
            ChatMgr.DLog("chat_page load object succuss ! ");
        }
        catch( IOException|ClassNotFoundException e )
        {
            ChatMgr.DLog("chat_page load object err ! ");
            ret = null ;
        }
        return ret ;
    }

    /**
     * Splits a combined index: the value mod 100000 is the water index and the quotient is the
     * message index. For example, 300002 gives water 2 and message 3. A negative input gives (-1,
     * -1).
     */
    public static AbstractMap.SimpleEntry<Integer,Integer> MsgIdxInfo( int wn_idx )
    {
        if( wn_idx < 0 )
        {
            return new AbstractMap.SimpleEntry<>(-1 , -1 );
        }
        int water_idx =  wn_idx % 100000 ;
        int node_idx = wn_idx / 100000 ;
        return  new AbstractMap.SimpleEntry<>(water_idx,node_idx) ;
    }

    @Override
    public void Init(ChatDef pdef)
    {
        super.Init(pdef);
        // For a PagePara the key is the page flag, so the flag is kept inside the serialized page.
        _page_flag = pdef._key;
    }

    public int MeetIdx( String meetid )
    {
        for( int i = 0 ; i< ChatWaters.size() ; ++i )
        {
            if( ChatWaters.get(i).MeetId.equals(meetid))
            {
                return i ;
            }
        }
        return  -1 ;
    }

    /**
     * Appends a message to the water for meetid, creating that water at the end of ChatWaters if
     * none exists. The result is ChatDef.MakeWNIdx of the water position and the new message
     * position. For a new water the message position is 0.
     */
    public int NodeComing( String meetid , ChatMsgNode new_node )
    {
        int midx = -1 ;
        int mth_idx = 0 ;
        int nod_idx = 0 ;
        for( int i = 0 ; i< ChatWaters.size() ; ++i )
        {
            if( ChatWaters.get(i).MeetId.equals(meetid) )
            {
                mth_idx = i ;
                midx = i ;
                break ;
            }
        }
        if( midx == -1 )
        {
            mth_idx = ChatWaters.size() ;
            ArrayList<ChatMsgNode> cln = new ArrayList<ChatMsgNode>() ;
            cln.add(new_node) ;
            ChatWaters.add( new MsgWater(meetid , cln) ) ;
        }
        else
        {
            // Read before the add, so it is the index the new node will occupy.
            nod_idx = ChatWaters.get(mth_idx).ChatMsgs.size() ;
            ChatWaters.get( mth_idx ).ChatMsgs.add( new_node ) ;
        }
        TouchSave();
        return ChatDef.MakeWNIdx( mth_idx ,  nod_idx ) ;
    }

    public String PageFlag(){
        return _page_flag ;
    }

    @Override
    public void SaveInfos() throws IOException
    {
        FileStore fs = FileStore.Get() ;
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(byteOut) ;
        oos.writeObject(this) ;
        oos.flush();
        byte[] buff = byteOut.toByteArray() ;
        ChatMgr.DLog("chatpage SaveInfos");
        // Saves asynchronously, and write errors are only logged, so the caller is not told of a
        // failed save.
        fs.AsyncSaveFile( _save_path , false , buff , true , new FileStore.SaveFileCallBack(){
            @Override
            public void onError(AsyncTasks.TaskBase caller, int err ){
                ChatMgr.DLog("chatpage  save err " + err );
            }
        } ) ;
    }
}
