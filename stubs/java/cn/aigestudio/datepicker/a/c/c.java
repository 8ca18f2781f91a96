/*
 * Stand-in for the date picker library's English language (obfuscated as cn.aigestudio.datepicker.a.c.c),
 * which is not served: the callers only make one and keep it as a b.
 */
package cn.aigestudio.datepicker.a.c;

public class c extends b {
}
