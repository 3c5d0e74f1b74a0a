/*
 * Holds one permission name string, scoped to the app's package.
 */
package ru.ralsavel.ilovecooking;

public final class Manifest
{
    public static final class permission {
        public static final String C2D_MESSAGE="ru.ralsavel.ilovecooking.permission.C2D_MESSAGE";
    }
}
