package ru.parleo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.tasks.ActionTask;

/** Adds the text selected in another app (the "process text" menu) to the dictionary; shows no screen. */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence selected = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
        String text = selected == null ? "" : selected.toString().trim();
        if (!text.isEmpty()) new Thread(new ActionTask(1, getApplicationContext(), text)).start();
        finish();
    }
}
