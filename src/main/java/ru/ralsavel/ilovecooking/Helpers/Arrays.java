/*
 * Plain holder of four public strings for one main-recipe entry.
 */
package ru.ralsavel.ilovecooking.Helpers;

public class Arrays
{
    public static class MainReceiptes
    {
        public String URL;
        public String IMG;
        public String TITLE;
        public String COUNT;
    }
}
