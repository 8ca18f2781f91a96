/*
 * Stand-in for the date picker library's Chinese language (obfuscated as cn.aigestudio.datepicker.a.c.a),
 * which is not served: the callers only make one and keep it as a b.
 */
package cn.aigestudio.datepicker.a.c;

public class a extends b {
}
