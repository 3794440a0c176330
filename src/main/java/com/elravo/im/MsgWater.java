/*
 * Holds the messages exchanged with one conversation partner on a page and reads them back as
 * JSON, newest first. Discarded positions and the history clear time decide which messages are
 * returned without their Info detail.
 */
package com.elravo.im;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

class MsgWater implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String MeetId ; // 聊天对象的id

    public ArrayList<ChatMsgNode> ChatMsgs ;

    /**
     * Looks idx up in dlist starting at dpst and returns its 1-based position counted from dpst.
     * It returns -1 when idx is absent, when dlist is empty, or when dpst is -1 or past the end.
     * For dlist [2, 5], idx 5 and dpst 0 give 2.
     */
    public int CheckDisc( int idx , ArrayList<Integer> dlist , int dpst )
    {
        if( dlist.size() == 0 || (dpst == -1) || dpst >= dlist.size() )
        {
            return -1 ;
        }
        for( int i = 0 ; i < dlist.size() ; ++i )
        {
            if( (i+dpst) >= dlist.size() )
            {
                return -1 ;
            }
            if( idx == dlist.get( (i+dpst) ) ){
                return i+1 ;
            }
        }
        return -1 ;
    }

    /**
     * Writes up to max_read_l messages ending just before start_idx, newest first, into Chats,
     * plus StartIdx = start_idx - 1. A start of 0 or less, or beyond the size, reads from the
     * latest: with 5 messages, start 0 and max 3, messages 4, 3 and 2 are read and StartIdx is 4.
     * Returns 1 and writes nothing when the water is empty.
     */
    public int GetInfos( JSONObject saveinfos ,
                         int start_idx ,
                         ArrayList<Integer> dlist ,
                         int max_read_l ,
                         long hisclear ){
        if( ChatMsgs.isEmpty() )
        {
            return 1 ;
        }
        if( start_idx <= 0 || start_idx > ChatMsgs.size() )
        {
            start_idx = ChatMsgs.size() ;
        }
        ArrayList<JSONObject> ret_ms = new ArrayList<JSONObject>() ;
        int dis_pst = 0 ;
        for( int i = 1 ; i <= max_read_l; ++i )
        {
            int cur_idx = start_idx - i ;
            if( cur_idx < 0 )
            {
                break ;
            }
            // Each message is looked up in the whole discard list: the list is ascending while the
            // read goes from newer to older indexes.
            dis_pst = CheckDisc( cur_idx , dlist , 0 ) ;
            boolean hide_detail = false ;
            // A message at or before the clear time is hidden.
            if( ChatMsgs.get(cur_idx).MakeTime <= hisclear )
            {
                dis_pst = 0 ;
            }
            hide_detail = dis_pst != -1 ;
            /* forbid record find or list clear */
            ret_ms.add( ChatMsgs.get(cur_idx).GetJsValue( hide_detail ) ) ;
        }
        saveinfos.put("StartIdx" , start_idx - 1 ) ;
        saveinfos.put("Chats" , ret_ms) ;
        return  0 ;
    }

    public MsgWater( String meetid , ArrayList<ChatMsgNode> msgs ){
        MeetId = meetid ;
        ChatMsgs = msgs ;
    }
}
