/*
 * Lets a fragment pick phone contacts. startForResult launches the screen with the multiple flag,
 * and onCreate loads every phone row from the contacts provider into contacts, showing one list
 * row per entry in the same order. The confirm button returns the checked entries as a parcelable
 * list under "contacts" with RESULT_OK. Because list positions and contacts indexes line up, the
 * selection is read back by position.
 */
package com.obraren.callshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obraren.callshow.bean.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's contacts (with a phone number) and returns the picked ones as the "contacts"
 * extra of its result.
 */
public class ContactSelectActivity extends AppCompatActivity {
    private static final String EXTRA_MULTIPLE = "multiple";

    /**
     * Filled once in onCreate; index i is list row i.
     */
    private final List<ContactInfo> contacts = new ArrayList<>();
    private ListView listView;

    /** multiple: more than one contact may be picked. */
    public static void startForResult(Fragment fragment, boolean multiple, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), ContactSelectActivity.class);
        intent.putExtra(EXTRA_MULTIPLE, multiple);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择联系人");
        // Must run before the rows are built, since they read contacts.
        loadContacts();
        List<String> rows = new ArrayList<>();
        for (ContactInfo info : contacts) {
            rows.add(info.getName() + "  " + info.getNumber());
        }
        listView = new ListView(this);
        // A missing extra means multiple choice.
        boolean multiple = getIntent().getBooleanExtra(EXTRA_MULTIPLE, true);
        listView.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, multiple ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, rows));
        Button sure = new Button(this);
        sure.setText("确定");
        sure.setOnClickListener(v -> finishWithSelection());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the list take all the space the button leaves.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(sure, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void loadContacts() {
        // The cursor reads below, getLong(0), getString(1) and getString(2), rely on this column
        // order.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // The query is over phone rows sorted by display name, so a contact with two numbers gives
        // two entries.
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
            // A null cursor simply yields no contacts.
            while (cursor != null && cursor.moveToNext()) {
                ContactInfo info = new ContactInfo();
                info.setId(cursor.getLong(0));
                info.setName(cursor.getString(1));
                info.setNumber(cursor.getString(2));
                contacts.add(info);
            }
        } catch (SecurityException e) {
            // Without the contacts permission the list stays empty.
        }
    }

    private void finishWithSelection() {
        ArrayList<ContactInfo> picked = new ArrayList<>();
        // Keyed by row position. In single-choice mode it holds the one checked row, and unchecked
        // or absent rows read false.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < contacts.size(); i++) {
            if (checked != null && checked.get(i)) {
                picked.add(contacts.get(i));
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("contacts", picked);
        // Reported as OK even when nothing is checked; the caller then gets an empty list.
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
