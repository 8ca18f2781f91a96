/*
 * Lets the user pick a birthday on a month calendar and submits it as soon as a day is tapped.
 * onCreate reads phone, projectId and result_code from the launching Intent, registers on the
 * default EventBus, and opens the picker on the current year and month. A picked date is stored in
 * dateStr and sent to infoEngine.a with the key "BIRTHDAY". The reply arrives as a g.c event. On
 * success it returns dateStr to the caller under "edit_result" and closes; otherwise it clears
 * dateStr and shows event.b() in a Snackbar.
 */
package com.galvivel.galvivel.view.module_project.edit_project_member;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import cn.aigestudio.datepicker.a.c.a;
import cn.aigestudio.datepicker.a.c.b;
import cn.aigestudio.datepicker.a.c.c;
import cn.aigestudio.datepicker.a.d.d;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.presenter.g.b.h;
import com.galvivel.galvivel.presenter.g.c.g;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EdittProjectMemberBirActivity extends VBaseActivity {
    private static b sLanguage;

    /**
     * Builds the language object once and keeps it in a static field for every later call. The
     * choice between a and c is made from the default locale's language on the first call only, so
     * a later locale change does not switch it.
     */
    public static b getDPLManagerInstance() {
        if (sLanguage == null) {
            if (Locale.getDefault().getLanguage().toLowerCase().equals("zh")) {
                sLanguage = new a();
            } else {
                sLanguage = new c();
            }
        }
        return sLanguage;
    }

    class MyDPTheme extends d {
        @Override
        public int colorBG() {
            return 0;
        }

        @Override
        public int colorBGCircle() {
            return 0;
        }

        @Override
        public int colorF() {
            return 0;
        }

        @Override
        public int colorG() {
            return 0;
        }

        @Override
        public int colorHoliday() {
            return 0;
        }

        @Override
        public int colorTitle() {
            return 0;
        }

        @Override
        public int colorTitleBG() {
            return 0;
        }

        @Override
        public int colorToday() {
            return 0;
        }

        @Override
        public int colorWeekend() {
            return 0;
        }
    }

    private MyDPTheme myTheme;
    h infoEngine;
    private EventBus eventBus;
    String phone;
    String projectId;
    private View rootView;//MAIN主界面
    private Toolbar toolbar;//标题
    private int result_code;

    String dateStr;
    private int pendingCount;

    public void initDataPicker() {
        DatePicker picker = (DatePicker) findViewById(R.id.dp_user_page);
        // Formats today as year and month digits joined by '-'. Splitting on '-' then gives two
        // parts that parse as the year and the 1-based month the picker opens on.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        String date = sdf.format(new Date());
        String[] strings = date.split("-");
        picker.setDate(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]));
        picker.setMode(DPMode.SINGLE);
        picker.setOnDatePickedListener(new DatePicker.a() {
            @Override
            public void onDatePicked(String date) {
                // There is no confirm step: every pick overwrites dateStr and sends a new request
                // at once. The success handler returns whatever dateStr holds when its reply
                // arrives.
                dateStr = date;
                pendingCount++;
                infoEngine.a(phone, projectId, "BIRTHDAY", dateStr);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_user_page_bir, null);
        setContentView(rootView);
        //注册Eventbus
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        infoEngine = new h(this, eventBus);
        Intent intent = getIntent();
        // Used as the setResult code on success; it is 0 if the launching Intent lacks it.
        result_code = intent.getIntExtra("result_code", 0);
        phone = getIntent().getStringExtra("phone");

        projectId = getIntent().getStringExtra("projectId");

        toolbar = (Toolbar) findViewById(R.id.tb_custom_title);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("生日");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initDataPicker();

    }

    //取消注册Eventbus
    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    public void onEventMainThread(g.c event) {
        if (pendingCount > 0) {
            pendingCount--;
        }
        if (event.a()) {
            Intent it = new Intent();
            it.putExtra("edit_result", dateStr);
            setResult(result_code, it);
            finish();
        } else {
            // After a rejection with no later pick still awaiting a reply, dateStr is emptied, so a
            // success event that arrives before the next pick returns an empty edit_result.
            if (pendingCount == 0) {
                dateStr = "";
            }
            Snackbar.make(rootView, event.b(), Snackbar.LENGTH_SHORT).show();
        }
    }
}
