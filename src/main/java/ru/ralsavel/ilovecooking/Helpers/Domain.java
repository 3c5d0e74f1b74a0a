/*
 * Returns the site's base address, written without a trailing slash.
 */
package ru.ralsavel.ilovecooking.Helpers;

public final class Domain {
    public static String Get(){
        return "http://m.povar.ru";
    }
}
