/*
 * Edits one text value passed in "DATA" and returns it to the caller under "PROJECT_META". The
 * caller picks the result code through "RESULT_CODE", with constants 2 and 3 defined for a name or
 * an intro. Back navigation finishes without setting a result.
 */
package com.galvivel.galvivel.view.module_project;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.view.base.VBaseActivity;

public class EditProjectMetaActivity extends VBaseActivity {
    int result_code;
    private Toolbar toolbar;
    EditText et_project_edit_meta;
    private TextView tv_project_edit_meta;
    public static final int RESULT_CODE_NAME = 2;
    public static final int RESULT_CODE_INTRO = 3;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_project_edit_meta, null);
        setContentView(rootView);
        // A missing extra gives 0, the value of Activity.RESULT_CANCELED, which is then what
        // setResult reports.
        result_code = getIntent().getIntExtra("RESULT_CODE", 0);
        toolbar = (Toolbar) findViewById(R.id.custom_title);
        et_project_edit_meta = (EditText) findViewById(R.id.et_project_edit_meta);
        tv_project_edit_meta = (TextView) findViewById(R.id.tv_project_edit_meta);
        et_project_edit_meta.setText(getIntent().getStringExtra("DATA"));
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("编辑");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_project_edit_meta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkNetWork() is false this listener does nothing and the screen stays
                // open.
                if (checkNetWork()){
                    // TextUtils.isEmpty rejects only empty text; whitespace alone is returned as a
                    // value.
                    if (!TextUtils.isEmpty(et_project_edit_meta.getText().toString())) {
                        Intent intent = new Intent();
                        intent.putExtra("PROJECT_META", et_project_edit_meta.getText().toString());
                        setResult(result_code, intent);
                        finish();
                    } else {
                        showToast("不能为空");
                    }
                }

            }
        });
    }
}
