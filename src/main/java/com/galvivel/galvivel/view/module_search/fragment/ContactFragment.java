/*
 * Shows one search-result section, a list of VContacts under a fixed header, in a
 * ListViewNoScroll. The list comes from the fragment's "DATA" argument when the view is built, or
 * from setContactsList followed by setAdpter, which passes the list and the isMore flag to the
 * adapter and shows or hides a footer. Tapping a row opens ContactsMessageActivity with that
 * contact's phone. Tapping the footer opens SearchSingleActivity carrying the whole list.
 * setAdpter must run after onCreateView, because it uses the inflated footer and list view.
 */
package com.galvivel.galvivel.view.module_search.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.presenter.h.a.a;
import com.galvivel.galvivel.view.base.VBaseFragment;
import com.galvivel.galvivel.view.module_contacks.ContactsMessageActivity;
import com.galvivel.galvivel.view.module_search.ListViewNoScroll;
import com.galvivel.galvivel.view.module_search.SearchSingleActivity;

import java.util.ArrayList;

public class ContactFragment extends VBaseFragment {

    private LayoutInflater inflate;
    private View rootView, headView, footView;
    private ListViewNoScroll lv_search_contact;
    private a searchContactAdapter;
    /**
     * The row and footer handlers read this when tapped, so a later setContactsList changes what
     * taps use even before setAdpter runs.
     */
    ArrayList<VContacts> contactsList;
    private TextView tv_search_head_text, tv_search_foot_text;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflate = LayoutInflater.from(getActivity());
        // Each call builds a fresh root, header and footer, so a recreated view starts with a list
        // view that has no adapter, header or footer.
        rootView = inflate.inflate(R.layout.item_search_single, null);
        headView = inflate.inflate(R.layout.item_search_head, null);
        footView = inflate.inflate(R.layout.item_search_foot, null);
        tv_search_head_text = (TextView) headView.findViewById(R.id.tv_search_head_text);
        tv_search_foot_text = (TextView) footView.findViewById(R.id.tv_search_foot_text);
        lv_search_contact = (ListViewNoScroll) rootView.findViewById(R.id.lv_search_content);
        initHeadView();
        setListViewListener();
        // With no arguments, or no "DATA" entry, no adapter is set until a caller uses
        // setContactsList and setAdpter.
        if (getArguments() != null) {
            contactsList = (ArrayList<VContacts>) getArguments().getSerializable("DATA");
            if (contactsList != null) {
                setAdpter(false);
            }
        }
        return rootView;
    }

    private void initHeadView() {
        // Adding the header only when there is none gives one header, at position 0; the row
        // handler subtracts 1 for it.
        if (lv_search_contact.getHeaderViewsCount() <= 0) {
            tv_search_head_text.setText("联系人");
            lv_search_contact.addHeaderView(headView);
        }
    }

    private void isAddFootView(boolean isMore) {
        if (isMore) {
            tv_search_foot_text.setText("搜索更多联系人");
            // The guard keeps at most one footer: true adds it (count 0 to 1), a second true
            // leaves it at 1, and false removes it (back to 0).
            if (lv_search_contact.getFooterViewsCount() <= 0) {
                lv_search_contact.addFooterView(footView);
            }
        } else {
            if (lv_search_contact.getFooterViewsCount() > 0) {
                lv_search_contact.removeFooterView(footView);
            }
        }
    }

    private void setFootViewAction() {
        // This runs again on each setAdpter call and replaces the earlier listener; contactsList
        // is read when the footer is tapped.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchSingleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("SINGLESTR", "联系人");
                bundle.putString("TYPE", "CONTACT");
                bundle.putBoolean("HASDATA", true);
                bundle.putSerializable("DATA", contactsList);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
    }

    private void setListViewListener() {
        lv_search_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and is ignored; position 1 maps to contactsList.get(0)
                // and position 3 to get(2).
                if(position > 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ContactsMessageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("PHONE", contactsList.get(position - 1).getPhone());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    public void setContactsList(ArrayList<VContacts> contactsList) {
        this.contactsList = contactsList;
    }

    /**
     * contactsList must already be non-null, since its size is logged first. The first call
     * creates the adapter; later calls pass it the new list and flag and then call
     * notifyDataSetChanged.
     */
    public void setAdpter(boolean isMore) {
        Log.e("TAG","------>"+contactsList.size());
        setFootViewAction();
        isAddFootView(isMore);
        if (searchContactAdapter == null) {
            searchContactAdapter = new a(getActivity());
            searchContactAdapter.a(contactsList);
            searchContactAdapter.a(isMore);
            lv_search_contact.setAdapter(searchContactAdapter);
        } else {
            searchContactAdapter.a(contactsList);
            searchContactAdapter.a(isMore);
            searchContactAdapter.notifyDataSetChanged();
            // The adapter field outlives the view, so a list view rebuilt by onCreateView needs
            // the existing adapter attached again.
            if (lv_search_contact.getAdapter() == null) {
                lv_search_contact.setAdapter(searchContactAdapter);
            }
        }
    }
}
