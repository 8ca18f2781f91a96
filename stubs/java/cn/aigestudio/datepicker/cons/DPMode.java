/*
 * Stand-in for the date picker library's pick mode (cn.aigestudio.datepicker.cons.DPMode), which is
 * not served: the one mode the callers use.
 */
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    /** One day is picked with a tap, and reported at once. */
    SINGLE
}
