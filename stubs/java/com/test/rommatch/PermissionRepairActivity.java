package com.test.rommatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

/**
 * Stand-in for the RomMatch SDK's permission repair page (an outside permission service, not
 * served here): lists the permissions it is started with ("permissions"), and its one-tap repair
 * button asks the system for them. Once they are answered it closes with RESULT_OK; back closes it
 * with RESULT_CANCELED.
 */
public class PermissionRepairActivity extends AppCompatActivity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TIP = "tip";

    private ActivityResultLauncher<String[]> launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        launcher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onAnswered);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView list = new TextView(this);
        StringBuilder text = new StringBuilder(getIntent().getBooleanExtra(EXTRA_TIP, false) ? "来电秀需要以下权限：\n" : "");
        for (int i = 0; permissions != null && i < permissions.length; i++) {
            text.append(permissions[i]).append('\n');
        }
        list.setText(text);
        Button repair = new Button(this);
        repair.setText("一键修复");
        repair.setOnClickListener(v -> launcher.launch(permissions == null ? new String[0] : permissions));
        root.addView(list);
        root.addView(repair);
        setContentView(root);
    }

    private void onAnswered(Map<String, Boolean> results) {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
