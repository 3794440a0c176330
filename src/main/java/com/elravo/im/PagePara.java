/*
 * Names a chat page's file as <root>/<key>_page, or just <key>_page when the root is empty; key k
 * with root chat/7 gives chat/7/k_page.
 */
package com.elravo.im;

import java.io.Serializable;

class PagePara extends ChatDef implements Serializable
{
    private static final long serialVersionUID = 1L;

    public PagePara( String key , String root )
    {
        super( key , root );
    }

    @Override
    public String SavePath(){
        String sp = _key + "_page" ;
        if( ! _root.isEmpty() )
        {
            sp = _root + "/" + sp ;
        }
        return sp  ;
    }
}
