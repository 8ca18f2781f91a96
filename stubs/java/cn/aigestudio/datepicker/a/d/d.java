/*
 * Stand-in for the date picker library's theme (obfuscated as cn.aigestudio.datepicker.a.d.d), which is
 * not served: the colour methods that the callers' theme subclass overrides (the callers never hand the
 * theme to the picker).
 */
package cn.aigestudio.datepicker.a.d;

public abstract class d {

    public abstract int colorBG();

    public abstract int colorBGCircle();

    public abstract int colorF();

    public abstract int colorG();

    public abstract int colorHoliday();

    public abstract int colorTitle();

    public abstract int colorTitleBG();

    public abstract int colorToday();

    public abstract int colorWeekend();
}
