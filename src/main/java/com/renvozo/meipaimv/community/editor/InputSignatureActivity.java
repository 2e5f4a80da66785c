package com.renvozo.meipaimv.community.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.community.R;

/**
 * 个性签名输入页：带入的签名放进输入框（EXTRA_EDIT_CONTENT），确定后以同一键名返回 RESULT_OK
 */
public class InputSignatureActivity extends BaseActivity {
    private static final String EXTRA_EDIT_CONTENT = "EXTRA_EDIT_CONTENT";
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(this);
        input.setHint(R.string.default_user_signature);
        String content = getIntent().getStringExtra(EXTRA_EDIT_CONTENT);
        if (content != null) {
            input.setText(content);
            input.setSelection(content.length());
        }
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_EDIT_CONTENT, input.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(input, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(done, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(root);
    }
}
