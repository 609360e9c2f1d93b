/*
 * One-method callback that receives a phone code as a string.
 */
package com.torritra.interfaces;

public interface PhoneCodeListener {
    void setPhoneCode(String phoneCode);
}
