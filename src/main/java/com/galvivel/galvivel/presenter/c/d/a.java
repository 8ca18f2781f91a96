/*
 * Sorts a contact list in place for an alphabetical index and can insert a header row before each
 * letter group. a(list) keeps the list. a() first strips header rows left by an earlier b(), then
 * orders contacts by first letter, with '#' last, and by collated name within a letter. b() is
 * meant to run after a(), because it adds a header wherever the letter changes from the row
 * before. Both steps use letter(), so the sort order and the headers come from the same rule.
 */
package com.galvivel.galvivel.presenter.c.d;

import com.galvivel.galvivel.bean.VContacts;

import java.nio.charset.Charset;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 联系人排序：a(list) 给出列表，a() 按姓名首字母（汉字取拼音首字母，其余为 "#"，排在最后）
 * 再按姓名排序，b() 在每个字母的第一个联系人前插入标题行（id 为 "tag"、姓名为该字母）。
 * 都在给出的列表上原地进行；再次排序前会先去掉旧的标题行
 */
public class a {

    /**
     * Header rows are recognised only by this id value, both when they are stripped and when b()
     * reads them.
     */
    private static final String TAG = "tag";
    private static final String OTHER = "#";
    /**
     * GB2312 一级汉字（按拼音排列）各首字母的起始区位码，最后一个是一级汉字的结束
     */
    private static final int[] GB_BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * There are 23 letters for 24 bounds. Entry i covers codes from GB_BOUNDS[i] up to but not
     * including GB_BOUNDS[i+1], so the loop in letter() stays inside the array.
     */
    private static final String GB_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private List<VContacts> list;

    public void a(List<VContacts> list) {
        this.list = list;
    }

    /**
     * 去掉标题行，按首字母、再按姓名排序
     */
    public void a() {
        if (list == null) {
            return;
        }
        // Removing through the iterator lets headers go during the walk without a
        // concurrent-modification error, and keeps them from being sorted among real contacts.
        Iterator<VContacts> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (isTitle(iterator.next())) {
                iterator.remove();
            }
        }
        // Created once, outside the comparator, so every comparison reuses it. Chinese-locale
        // collation orders names that share a letter.
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(list, new Comparator<VContacts>() {
            @Override
            public int compare(VContacts o1, VContacts o2) {
                String l1 = letter(o1.getName());
                String l2 = letter(o2.getName());
                // The letter decides first. For example, 'B' against 'D' gives a negative result,
                // and any letter against '#' puts '#' after it.
                if (!l1.equals(l2)) {
                    // "#" 在所有字母之后
                    if (l1.equals(OTHER)) {
                        return 1;
                    }
                    if (l2.equals(OTHER)) {
                        return -1;
                    }
                    return l1.compareTo(l2);
                }
                // Null names compare as empty strings, so they come first within the '#' group,
                // where letter() places them.
                return collator.compare(o1.getName() == null ? "" : o1.getName(),
                        o2.getName() == null ? "" : o2.getName());
            }
        });
    }

    /**
     * 每个字母前插入一个标题行
     */
    public void b() {
        if (list == null) {
            return;
        }
        // Starts as null so the first contact always gets a header.
        String last = null;
        for (int i = 0; i < list.size(); i++) {
            VContacts contacts = list.get(i);
            // An existing header sets the current letter, so running b() a second time adds
            // nothing before a group that already has its header.
            if (isTitle(contacts)) {
                last = contacts.getName();
                continue;
            }
            String letter = letter(contacts.getName());
            if (!letter.equals(last)) {
                VContacts title = new VContacts();
                title.setId(TAG);
                title.setName(letter);
                list.add(i, title);
                // Inserting at i pushes the contact to i+1, and this step skips past it so it is
                // not handled twice. Example: [Bob] becomes [B, Bob], and the loop goes on after
                // Bob.
                i++;
                last = letter;
            }
        }
    }

    private static boolean isTitle(VContacts contacts) {
        return TAG.equals(contacts.getId());
    }

    /**
     * 姓名的首字母：英文字母取大写，GB2312 一级汉字取拼音首字母，其余为 "#"
     */
    static String letter(String name) {
        // Null, empty and all-blank names fall into '#'.
        if (name == null || name.trim().isEmpty()) {
            return OTHER;
        }
        char first = name.trim().charAt(0);
        // ASCII letters map to upper case, so 'a' gives 'A'. ASCII digits and symbols give '#'.
        if (first < 128) {
            return Character.isLetter(first) ? String.valueOf(Character.toUpperCase(first)) : OTHER;
        }
        try {
            // A character outside ASCII is encoded to GB2312. Characters that GB2312 cannot map
            // become a single replacement byte, so only a two-byte result is looked up, and
            // everything else ends as '#'.
            byte[] bytes = String.valueOf(first).getBytes(Charset.forName("GB2312"));
            if (bytes.length == 2) {
                // Each byte minus 160 gives a row and a column, combined as row*100+column. For
                // example, row 17, column 1 gives 1701, which lies between 1637 and 1833, so it
                // maps to index 1, 'B'.
                int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
                for (int i = 0; i < GB_LETTERS.length(); i++) {
                    if (code >= GB_BOUNDS[i] && code < GB_BOUNDS[i + 1]) {
                        return String.valueOf(GB_LETTERS.charAt(i));
                    }
                }
            }
        } catch (RuntimeException e) {
            // 没有 GB2312 编码时归入 "#"
        }
        return OTHER;
    }
}
