/*
 * Empty result type with no fields or methods.
 */
package com.teltetro.result;

public class ScheduleForPayResult {
}
