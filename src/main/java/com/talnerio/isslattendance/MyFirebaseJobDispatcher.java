/*
 * Declares an empty class with no fields or methods.
 */
package com.talnerio.isslattendance;

public class MyFirebaseJobDispatcher {
}
