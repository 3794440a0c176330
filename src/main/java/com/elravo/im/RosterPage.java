/*
 * Records, for one day page in the roster, when it was last active, which conversations appear in
 * it and which messages are discarded. Discard holds combined indexes. GetDiscardLst splits them
 * with ChatPage.MsgIdxInfo to give one conversation's discarded message indexes in ascending
 * order.
 */
package com.elravo.im;

import java.io.Serializable;
import java.time.Instant;
import java.util.AbstractMap;
import java.util.ArrayList;

class RosterPage implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String PageFlag ;
    public long   LastTime ;
    public ArrayList<String> Meets ;
    public ArrayList<Integer> Discard ;

    public RosterPage(String page_flag , long last_time )
    {
        Meets = new ArrayList<String>();
        Discard = new ArrayList<Integer>() ;
        PageFlag = page_flag ;
        LastTime = last_time ;
    }

    /**
     * Returns 1 if wn_idx is already discarded; otherwise it adds wn_idx and returns 0, so the
     * list holds no duplicates.
     */
    public int DiscardTalk( int wn_idx )
    {
        for( Integer idx : Discard )
        {
            if( idx == wn_idx )
            {
                return 1 ;
            }
        }
        Discard.add( wn_idx ) ;
        return 0 ;
    }

    public ArrayList<Integer> GetDiscardLst( int water_idx )
    {
        ArrayList<Integer> ret = new ArrayList<>() ;
        for( Integer idx : Discard )
        {
            AbstractMap.SimpleEntry<Integer,Integer> ind = ChatPage.MsgIdxInfo(idx) ;
            if( ind.getKey() == water_idx )
            {
                ret.add( ind.getValue() ) ;
            }
        }
        ret.sort( (m,n)-> Integer.compare(m,n));
        return ret ;
    }

    public boolean HasMeet( String uid )
    {
        return Meets.contains(uid) ;
    }

    /**
     * A ts of 0 means now. LastTime is updated even when the conversation is already listed; only
     * the first activity adds it to Meets.
     */
    public void MeetActive( String id , long ts )
    {
        if( ts == 0 )
        {
            ts = Instant.now().getEpochSecond() ;
        }
        LastTime = ts ;

        for( String meet : Meets )
        {
            if( meet.equals(id) )
            {
                return ;
            }
        }
        Meets.add( id ) ;
    }
}
