/*
 * Named string constants; Domain stores the base address with a trailing slash, returned by Get.
 */
package ru.ralsavel.ilovecooking.Helpers;

public enum Enums {
    Domain("http://m.povar.ru/"),
    ;

    private String stringValue;


    private Enums(String stringValue){
    this.stringValue = stringValue;

	}
    public String Get() {
        return stringValue;
    }





}
