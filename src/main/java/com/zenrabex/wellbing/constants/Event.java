/*
 * Holds integer event codes; SAVE_BLOOD_GLUCOSE is 0x1, which is 1.
 */
package com.zenrabex.wellbing.constants;

public class Event
{
    public static final int SAVE_BLOOD_GLUCOSE = 0x1;
}
