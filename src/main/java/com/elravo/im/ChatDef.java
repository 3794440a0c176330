package com.elravo.im;

import java.io.Serializable;

/**
 * Names one store file: key under root, both relative to the internal dir.
 */
class ChatDef implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String _key ;
    public String _root ;

    public ChatDef( String key , String root )
    {
        _key = key ;
        _root = root ;
    }

    public String SavePath()
    {
        return _root + "/" + _key ;
    }

    /**
     * Packs the water (partner) index and the node index of a page so that ChatPage.MsgIdxInfo
     * gives the water index as key and the node index as value: (2, 7) gives 700002.
     */
    public static int MakeWNIdx( int water_idx , int node_idx )
    {
        return node_idx * 100000 + water_idx ;
    }
}
