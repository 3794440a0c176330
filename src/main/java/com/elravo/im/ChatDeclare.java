package com.elravo.im;

/**
 * Page events of a roster: ctype 0 asks the listener to load and cache the page, ctype 1 tells it
 * the page was dropped.
 */
public interface ChatDeclare
{
    void PageChangeEvt( String ppflag , int ctype ) ;
}
