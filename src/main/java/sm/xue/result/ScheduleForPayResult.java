/*
 * Declares an empty result type with no fields or methods.
 */
package sm.xue.result;

public class ScheduleForPayResult{
}
