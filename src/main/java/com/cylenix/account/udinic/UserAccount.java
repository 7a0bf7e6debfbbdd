/*
 * Exposes the name and password that identify one account on the device.
 */
package com.cylenix.account.udinic;

/**
 * The credentials of an account on the device.
 */
public interface UserAccount {

    String getAccountName();

    String getPassword();
}
