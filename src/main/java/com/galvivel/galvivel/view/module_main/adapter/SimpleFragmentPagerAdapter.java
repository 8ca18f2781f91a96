/*
 * Supplies the four main tab pages and their labels to a ViewPager. getItem builds a new page
 * fragment for positions 0 to 3. getPageTitle and getTabView both index the parallel tabTitles and
 * tabIcons arrays by the same position. PAGE_COUNT, both arrays and the switch in getItem must
 * therefore keep the same length and order.
 */
package com.galvivel.galvivel.view.module_main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.view.base.VBaseFragment;
import com.galvivel.galvivel.view.module_contacks.ContactsFragment;
import com.galvivel.galvivel.view.module_explore.ExploreFragment;
import com.galvivel.galvivel.view.module_message.MessageFragment;
import com.galvivel.galvivel.view.module_project.ProjectFragment;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * getCount returns this value, so the pager asks only for positions 0 to 3.
     */
    final int PAGE_COUNT = 4;
    private String[] tabTitles = new String[]{"消息", "联系人", "项目", "探索"};
    private int[] tabIcons = new int[]{R.drawable.message_icon, R.drawable.contacts_icon, R.drawable.project_icon, R.drawable.explore_icon};
    private Context context;

    public SimpleFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }


    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 3 leaves this null, and null is what gets returned.
        VBaseFragment vBaseFragment = null;
        switch (position) {
            case 0:
                // Each call creates a fresh fragment. FragmentPagerAdapter calls getItem only when
                // the FragmentManager holds no fragment for that position yet.
                vBaseFragment = MessageFragment.newInstance(new MessageFragment());
                break;
            case 1:
                vBaseFragment = ContactsFragment.newInstance(new ContactsFragment());
                break;
            case 2:
                vBaseFragment = ProjectFragment.newInstance(new ProjectFragment());
                break;
            case 3:
                vBaseFragment = ExploreFragment.newInstance(new ExploreFragment());
                break;
        }
        return vBaseFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        final Drawable d = context.getResources().getDrawable(tabIcons[position]);
        // The icon is drawn at twice its intrinsic size, so a 24×24 drawable becomes 48×48. An
        // ImageSpan needs these bounds to give the image any size.
        d.setBounds(0, 0, d.getIntrinsicWidth() * 2, d.getIntrinsicHeight() * 2);
        // Replace the first character with the image icon
        SpannableString sb = new SpannableString(tabTitles[position]);
        ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        // The span covers index 0 only, so every entry in tabTitles must be non-empty or setSpan
        // throws.
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    public View getTabView(final int position) {
        // Inflated with no parent, so the caller must attach the returned view.
        View v = LayoutInflater.from(context).inflate(R.layout.item_tab_layout, null);
        TextView tv = (TextView) v.findViewById(R.id.tv_tab_title);
        tv.setText(tabTitles[position]);
        ImageView img = (ImageView) v.findViewById(R.id.iv_tab_icon);
        img.setImageResource(tabIcons[position]);
        return v;
    }
}
