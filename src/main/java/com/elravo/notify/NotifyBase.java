/*
 * Declares an empty abstract base type that carries no fields or methods.
 */
package com.elravo.notify;

public abstract class NotifyBase{
}
