/*
 * Holds the app's custom permission name strings as public constants, grouped in a nested
 * permission class, so code can refer to each permission by a field instead of repeating its full
 * dotted name.
 */
package net.dravafen.papertrell.shelfb1221a847a3a4a9aaa06c01b6ebede8b;

public final class Manifest
{
    public static final class permission
    {
        /** Value: "net.dravafen.papertrell.shelfb1221a847a3a4a9aaa06c01b6ebede8b.pushnotification.permission.C2D_MESSAGE" */
        public static final java.lang.String C2D_MESSAGE = "net.dravafen.papertrell.shelfb1221a847a3a4a9aaa06c01b6ebede8b.pushnotification.permission.C2D_MESSAGE";
        /** Value: "net.dravafen.papertrell.shelfb1221a847a3a4a9aaa06c01b6ebede8b.permission.RECEIVE_ADM_MESSAGE" */
        public static final java.lang.String RECEIVE_ADM_MESSAGE = "net.dravafen.papertrell.shelfb1221a847a3a4a9aaa06c01b6ebede8b.permission.RECEIVE_ADM_MESSAGE";
    }
}
