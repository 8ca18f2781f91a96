/*
 * Lets the user tick contacts and returns the picks to the calling activity. The "ISLOCAL" extra
 * chooses the source. "ISLOCAL" reads the phone's contacts through MyAsyncQueryHandler, and
 * "NOTLOCAL" asks addMemberFromContactEngine, whose list arrives as an event. Any other value uses
 * a "CONTACTSLIST" extra. Every source goes through setAdapter, which refills constactList. The
 * commit menu item gathers the rows flagged in the adapter's boolean array and returns them under
 * "MEMBERLIST".
 */
package com.galvivel.galvivel.view.module_project;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.presenter.g.a.a;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddMemberFromContactActivity extends VBaseActivity {
    private static final String NAME = "name";
    private static final String NUMBER = "number";
    /**
     * Used both as a projected column and as the ordering column in asyncQueryContact.
     */
    private static final String SORT_KEY = "sort_key";

    private ListView lv_add_member_from_contacts;
    //创造异步查询对象
    private AsyncQueryHandler asyncQuery;
    /**
     * Positions in this list line up with the adapter's selection array, which the commit handler
     * relies on.
     */
    List<VContacts> constactList;
    a addMemberFromContactAdapter;
    private EventBus eventBus;
    private com.galvivel.galvivel.presenter.g.b.a addMemberFromContactEngine;
    private View rootView;
    private Toolbar toolbar;
    /**
     * Result code for the default case. The "OTHER" case returns 3 instead, so the caller can tell
     * the two apart.
     */
    public static final int CODE_MEMBER_RESULT = 1;

    private void asyncQueryContact() {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // onQueryComplete reads columns by position, so this order matters: index 1 is the display
        // name and index 2 is DATA1, the phone number.
        String[] projection = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA1, SORT_KEY, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};
        // Rows come back sorted by sort key with localized collation; token 0 and a null cookie
        // are not used by the handler.
        asyncQuery.startQuery(0, null, uri, projection, null, null, SORT_KEY + " COLLATE LOCALIZED asc");
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // A null or empty cursor leaves the current list unchanged; a non-null cursor is
            // closed either way.
            if (cursor != null && cursor.getCount() > 0) {
                List<VContacts> list = new ArrayList<>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    VContacts contacts = new VContacts();
                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
                    // Dashes and spaces are stripped before the prefix test, so "+86 123-4567"
                    // becomes "+861234567" and is stored as "1234567".
                    String number = cursor.getString(2).replace("-", "").replace(" ", "");
                    if (number.startsWith("+86")) {
                        contacts.setName(name);
                        contacts.setPhone(number.substring(3));
                    } else {
                        contacts.setName(name);
                        contacts.setPhone(number);
                    }
                    list.add(contacts);
                }
                // The list is fully built from the cursor before the cursor is closed.
                setAdapter(list);
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The shared list is refilled in place, passed to the adapter, and the adapter is re-attached
     * to the ListView to redraw.
     */
    private void setAdapter(List<VContacts> contactList) {
        this.constactList.clear();
        this.constactList.addAll(contactList);
        addMemberFromContactAdapter.a(this.constactList);
        this.lv_add_member_from_contacts.setAdapter(addMemberFromContactAdapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        this.addMemberFromContactEngine = new com.galvivel.galvivel.presenter.g.b.a(this, this.eventBus);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_add_member_from_contacts, null);
        AddMemberFromContactActivity.this.setContentView(rootView);
        toolbar = (Toolbar) this.findViewById(R.id.custom_title);
        toolbar.setTitle("选择成员");
        toolbar.inflateMenu(R.menu.menu_commit);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
       toolbar.getMenu().findItem(R.id.action_commit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
           @Override
           public boolean onMenuItemClick(MenuItem item) {
               ArrayList<VContacts> list=new ArrayList<>();
               // Index i of the adapter's flag array maps to constactList entry i, and only
               // flagged entries are copied.
               for(int i=0;i<addMemberFromContactAdapter.a().length;i++){
                   if(addMemberFromContactAdapter.a()[i]){
                       list.add(constactList.get(i));
                   }
               }
               // With nothing ticked, the screen stays open and no result is set.
               if(list.size()>0) {
                   Intent intent=new Intent();
                   Bundle bundle=new Bundle();
                   bundle.putSerializable("MEMBERLIST",list);
                   intent.putExtras(bundle);
                   // Here "ISLOCAL" is read with getSerializable and compared with "OTHER"; only
                   // that value selects result code 3.
                   if(getIntent().getExtras().getSerializable("ISLOCAL").equals("OTHER")){
                       AddMemberFromContactActivity.this.setResult(3, intent);
                   }else{
                       AddMemberFromContactActivity.this.setResult(AddMemberFromContactActivity.CODE_MEMBER_RESULT, intent);
                   }

                   finish();
               }
               return false;
           }
       });
        this.lv_add_member_from_contacts = (ListView) this.findViewById(R.id.lv_add_member_from_contacts);
        // On a fresh create this is null; the else branch handles a list that already exists.
        if (constactList == null) {
            //创建一个空的去存放数据
            constactList = new ArrayList<>();
        } else {
            constactList.clear();
        }
        this.addMemberFromContactAdapter = new a(this, this.constactList);
        lv_add_member_from_contacts.setAdapter(this.addMemberFromContactAdapter);
        // The launching Intent must carry extras with an "ISLOCAL" string, because getExtras() and
        // the string are both dereferenced here.
        if ((getIntent().getExtras().getString("ISLOCAL")).equals("ISLOCAL")) {
            //创建一个异步查询对象
            asyncQuery = new MyAsyncQueryHandler(getContentResolver());
            //进行异步查询
            asyncQueryContact();
        } else if (getIntent().getExtras().getString("ISLOCAL").equals("NOTLOCAL")) {
            this.addMemberFromContactEngine.a();
        }else{
            // Without a "CONTACTSLIST" extra the list simply stays empty.
            if(getIntent().hasExtra("CONTACTSLIST")){
                this.setAdapter((List<VContacts>) getIntent().getSerializableExtra("CONTACTSLIST"));
            }
        }

    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(com.galvivel.galvivel.presenter.g.c.a event) {
        // The list in the event replaces the current contents through the same path as the local
        // query.
        this.setAdapter(event.c());
    }
}
