/*
 * Stand-in for the date picker library's language base (obfuscated as cn.aigestudio.datepicker.a.c.b),
 * which is not served: the type that the callers keep a language in; they call none of its members
 * (the stand-in's DatePicker labels its grid from the default locale).
 */
package cn.aigestudio.datepicker.a.c;

public abstract class b {
}
