/*
 * Lets the user pick a birthday on a calendar date picker, saves it to the profile and returns it
 * to the caller. A tap on a date stores it in dateStr and passes it to infoEngine.a with the key
 * BIRTDAY. The reply reaches onEventMainThread: on success it returns dateStr as edit_result and
 * closes, and on failure it clears dateStr and leaves the picker open for another try. The event
 * bus is registered in onCreate before the engine is built and unregistered in onDestroy.
 */
package com.galvivel.galvivel.view.module_user.user_page;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.aigestudio.datepicker.a.c.a;
import cn.aigestudio.datepicker.a.c.b;
import cn.aigestudio.datepicker.a.d.d;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.i.d.a.c;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EditUserPageBirActivity extends VBaseActivity {
    private Toolbar toolbar;
    private MyDPTheme myTheme;
    private static b sLanguage;
    private EventBus eventBus;
    c infoEngine;
    private int result_code;
    String dateStr;
    private int pendingCount;

    /**
     * Chooses one of two library objects by whether the default locale's language is zh and caches
     * it in a static field, so later calls keep the first choice even if the locale changes.
     */
    public static b getDPLManagerInstance() {
        if (sLanguage == null) {
            // 是否为中文
            if (Locale.getDefault().getLanguage().toLowerCase().equals("zh")) {
                sLanguage = new a();
            } else {
                sLanguage = new cn.aigestudio.datepicker.a.c.c();
            }
        }
        return sLanguage;
    }

    public void initDataPicker(){
        DatePicker datePicker = (DatePicker) findViewById(R.id.dp_user_page);
        // Formats today as year and month and splits on the dash, so ymd[1] is the 1-based month;
        // parseInt drops a leading zero, e.g. 05 becomes 5, and the calendar opens on the current
        // month.
        String[] ymd = new SimpleDateFormat("yyyy-MM").format(new Date()).split("-");
        datePicker.setDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]));
        datePicker.setMode(DPMode.SINGLE);
        datePicker.setOnDatePickedListener(new DatePicker.a(){
            @Override
            public void onDatePicked(String date) {
                // Kept in a field because the result handler reads it to build the reply.
                dateStr = date;
                pendingCount++;
                //调用接口修改生日
                infoEngine.a("BIRTDAY",h.b(EditUserPageBirActivity.this,"userId","")+"", dateStr);
            }
        });
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_page_bir);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        infoEngine = new c(this,eventBus);
        result_code = getIntent().getIntExtra("result_code",0);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    public void onEventMainThread(com.galvivel.galvivel.presenter.i.d.b.b infoResultEvent){
        if (pendingCount > 0) {
            pendingCount--;
        }
        showToast(infoResultEvent.b());
        if (infoResultEvent.a()){
            Intent intent = new Intent();
            intent.putExtra("edit_result",dateStr);
            setResult(result_code,intent);
            finish();
        }else {
            // A failed save forgets the date, unless a later pick still awaits its reply, but keeps
            // the screen open, unlike the success path.
            if (pendingCount == 0) {
                dateStr = "";
            }
        }
    }
    /**
     * Every colour hook returns 0, which as an Android colour int is fully transparent.
     */
    class MyDPTheme extends d {

        @Override
        public int colorBG() {
            return 0;
        }

        @Override
        public int colorTitleBG() {
            return 0;
        }

        @Override
        public int colorTitle() {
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
        public int colorToday() {
            return 0;
        }

        @Override
        public int colorWeekend() {
            return 0;
        }

        @Override
        public int colorHoliday() {
            return 0;
        }
    }
}
