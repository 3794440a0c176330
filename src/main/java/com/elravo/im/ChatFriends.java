/*
 * Holds the friend list as UserInfo objects, reading it from and writing it to a UTF-8 JSON array
 * file under the user's path. Parse turns wire objects into UserInfo, and Load binds the store to
 * its file with Init and then reads it. SetFriends replaces the list and saves, and GetJsValue
 * gives the same array shape both to JS and to SaveInfos.
 */
package com.elravo.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.elravo.common.AsyncTasks;
import com.elravo.common.FileStore;
import com.elravo.common.account.UserInfo;
import com.elravo.utils.CJson;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The user's friend list, saved as a JSON array of UserInfo wire objects. The list is transient:
 * UserChat, and so this store, is also written inside the roster file, and UserInfo is a CJson,
 * not Serializable.
 */
public class ChatFriends extends ChatInfos implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected static final String CHAT_FRIENDS_DB = "chat_friends_v_one.txt" ;

    /**
     * After Java deserialization this field is null, since the class's constructor is not run; the
     * constructor, Load and SetFriends are what set a list.
     */
    protected transient ArrayList<UserInfo> _friends ;

    public ChatFriends()
    {
        super() ;
        _friends = new ArrayList<UserInfo>() ;
    }

    public static ArrayList<UserInfo> Parse( JSONArray jarr )
    {
        ArrayList<UserInfo> ret = new ArrayList<UserInfo>() ;
        for( int i = 0 ; i < jarr.size() ; ++i )
        {
            // Throws on an element that cannot be read; Load catches JSONException and
            // ClassCastException and then keeps the empty list.
            ret.add( CJson.ToObj( jarr.getJSONObject(i) , UserInfo.class ) ) ;
        }
        return ret ;
    }

    /**
     * A missing or unreadable file gives an empty list.
     */
    public static ChatFriends Load( String uPath )
    {
        FileStore fs = FileStore.Get() ;
        ChatDef cdf = new ChatDef( CHAT_FRIENDS_DB , uPath ) ;
        fs.FileMakeDir(uPath) ;
        ChatFriends ret = new ChatFriends() ;
        // Init comes before the read, so even a failed read leaves a store that saves to the same
        // file.
        ret.Init( cdf ) ;
        byte[] buff = fs.GetFileData( fs.InternalFilesDir + cdf.SavePath() ) ;
        if( buff != null )
        {
            try
            {
                ret._friends = Parse( JSON.parseArray( new String(buff , StandardCharsets.UTF_8) ) ) ;
            }
            catch( JSONException|ClassCastException e )
            {
                ChatMgr.DLog("chat_friends load err ! " + e );
            }
        }
        return ret ;
    }

    public ArrayList<UserInfo> Friends()
    {
        return _friends ;
    }

    public JSONArray GetJsValue()
    {
        JSONArray ret = new JSONArray() ;
        for( UserInfo ui : _friends )
        {
            ret.add( ui.toJSO() ) ;
        }
        return ret ;
    }

    public void SetFriends( ArrayList<UserInfo> friends )
    {
        // Keeps the caller's list itself, so later changes to that list show here but are only
        // written on the next save.
        _friends = friends ;
        TouchSave() ;
    }

    @Override
    public void SaveInfos()
    {
        FileStore fs = FileStore.Get() ;
        byte[] buff = GetJsValue().toJSONString().getBytes(StandardCharsets.UTF_8) ;
        ChatMgr.DLog("chat_friends SaveInfos");
        fs.AsyncSaveFile( _save_path , false , buff , true , new FileStore.SaveFileCallBack(){
            @Override
            public void onError(AsyncTasks.TaskBase caller, int err ){
                ChatMgr.DLog("chat_friends save err " + err );
            }
        } ) ;
    }
}
