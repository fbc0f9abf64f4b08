/*
 * Declares an empty public class that has no fields or methods.
 */
package com.selronix.ilumialamp.Bluetooth;

public class BT{
}
