/*
 * Declares an empty public class with no fields or methods.
 */
package com.melnotia.appupdate.event;

public class UpdateEvents {
}
