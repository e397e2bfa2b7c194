/*
 * Builds a word-entry screen in code: a text field, a row of language, voice and translate
 * buttons, then add, listen and bubble buttons, above a result box that starts hidden, all inside
 * a scroll view. The speech language is read once from preferences into speechRu and shown on the
 * language button. Each button gets its own listener object, built with this activity and an
 * integer code. submitText caps the trimmed input, stores it in query and runs a SearchTask on a
 * new thread. onActivityResult puts the first speech result into the field, and returnToMain hands
 * an action to MainActivity and closes this screen.
 */
package ru.parleo.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import app.bubble.ClickHandler;
import app.bubble.MiscCompat;
import app.bubble.SearchTask;
import app.bubble.WordInputClickListener;

/** Word input: a word or phrase typed or spoken, translated or added to the dictionary. */
public class WordInputActivity extends Activity {
    /**
     * Added to the layout with visibility GONE, so it takes no space until something shows it.
     */
    public LinearLayout resultBox;
    public LinearLayout formBox;
    public EditText inputField;
    public Button translateButton;
    public Button addButton;
    public Button langButton;
    /**
     * The last text sent by submitText; it starts empty and changes only when the trimmed input is
     * not empty.
     */
    public String query = "";
    /**
     * True selects Russian speech; it is read from "eb_speech_ru" in "eb_prefs" and defaults to
     * true when the key is absent.
     */
    public boolean speechRu;
    /**
     * onActivityResult ignores any result whose request code differs from this value, so whatever
     * starts recognition has to use the same code.
     */
    public int speechRequestCode = 7001;
    /**
     * Colours are ARGB ints; cardColor is opaque white and is also the text colour of the filled
     * dark buttons.
     */
    public int cardColor = 0xFFFFFFFF;
    public int hintColor = 0xFF6B7280;
    public int textColor = 0xFF1F2937;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        speechRu = getSharedPreferences("eb_prefs", MODE_PRIVATE).getBoolean("eb_speech_ru", true);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dpToPx(18f), dpToPx(18f), dpToPx(18f), dpToPx(18f));

        formBox = new LinearLayout(this);
        formBox.setOrientation(LinearLayout.VERTICAL);
        inputField = new EditText(this);
        inputField.setHint("Слово или фраза");
        inputField.setTextColor(textColor);
        // Sets the autofill importance of the field through the compat helper, not directly on the
        // view.
        MiscCompat.setAutofillImportant(inputField);
        formBox.addView(inputField);

        LinearLayout row = new LinearLayout(this);
        // The label shows the language chosen from preferences when the screen opens.
        langButton = createButton(cardColor, speechRu ? "RU" : "EN", textColor);
        // Replaces the filled background that createButton set with a white rounded one that has a
        // grey outline.
        langButton.setBackground(createOutlinedBackground());
        langButton.setOnClickListener(new WordInputClickListener(this, 7));
        Button voice = createButton(cardColor, "Голос", textColor);
        voice.setBackground(createOutlinedBackground());
        voice.setOnClickListener(new WordInputClickListener(this, 6));
        // Foreground and background are swapped, so this is a dark filled button with white text,
        // unlike the outlined ones in its row.
        translateButton = createButton(textColor, "Перевод", cardColor);
        translateButton.setOnClickListener(new WordInputClickListener(this, 5));
        // The widths are 0 with weights 1, 1 and 2, so the row is shared in weight: translate
        // takes half of it and the other two take a quarter each.
        row.addView(langButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(voice, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(translateButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));
        formBox.addView(row, paramsWithTopMargin(dpToPx(10f)));

        addButton = createButton(textColor, "В словарь", cardColor);
        // Unlike the other buttons, this one uses a ClickHandler that also receives the button
        // itself.
        addButton.setOnClickListener(new ClickHandler(1, addButton, this));
        formBox.addView(addButton, paramsWithTopMargin(dpToPx(10f)));
        Button listen = createButton(cardColor, "Слушать", textColor);
        listen.setBackground(createOutlinedBackground());
        listen.setOnClickListener(new WordInputClickListener(this, 0));
        formBox.addView(listen, paramsWithTopMargin(dpToPx(10f)));
        Button bubble = createButton(cardColor, "Пузырь поверх окон", textColor);
        bubble.setBackground(createOutlinedBackground());
        bubble.setOnClickListener(new WordInputClickListener(this, 8));
        formBox.addView(bubble, paramsWithTopMargin(dpToPx(10f)));
        root.addView(formBox);

        resultBox = new LinearLayout(this);
        resultBox.setOrientation(LinearLayout.VERTICAL);
        resultBox.setVisibility(View.GONE);
        root.addView(resultBox);
        // The whole column is wrapped in a ScrollView, so on short screens the form and the
        // results scroll as one.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
        // Focus goes to the field, so typing can begin as soon as the screen appears.
        inputField.requestFocus();
    }

    public int dpToPx(float dp) {
        // Scales by the display density and rounds to the nearest pixel. For example, 18 dp at
        // density 2.0 is 36 px, and 10 dp at density 1.75 is 17.5, which rounds to 18.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Each call makes a new drawable, so changing one button's background leaves the others as
     * they are.
     */
    public Drawable createRoundedBackground(int color, float radiusDp) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dpToPx(radiusDp));
        return d;
    }

    public Drawable createOutlinedBackground() {
        // The cast holds because createRoundedBackground always returns a GradientDrawable; the
        // stroke is 1 dp in hintColor on a cardColor fill.
        GradientDrawable d = (GradientDrawable) createRoundedBackground(cardColor, 12f);
        d.setStroke(dpToPx(1f), hintColor);
        return d;
    }

    /**
     * Every button has a 12 dp rounded background in the given colour, and all-caps is turned off
     * so labels keep their case.
     */
    public Button createButton(int background, String text, int textColour) {
        Button b = new Button(this);
        b.setText(text);
        b.setAllCaps(false);
        b.setTextColor(textColour);
        b.setBackground(createRoundedBackground(background, 12f));
        return b;
    }

    /**
     * Full width and content height, with a top margin in pixels that callers convert from dp
     * first.
     */
    public static LinearLayout.LayoutParams paramsWithTopMargin(int px) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.topMargin = px;
        return p;
    }

    public void returnToMain(String action) {
        // The same flags as the listen panel's hand-off to the main screen.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("eb_action", action));
        // The activity finishes after the hand-off, so going back does not return to this form.
        finish();
    }

    /**
     * Trims the text before both the length cap and the empty check, so input made only of spaces
     * counts as empty.
     */
    public void submitText() {
        String text = inputField.getText().toString().trim();
        // Keeps at most the first 600 characters. Cutting happens after trimming, so a cut that
        // lands in a space can leave a trailing space.
        if (text.length() > 600) text = text.substring(0, 600);
        // On empty input nothing is sent: the add button is enabled again and focus goes back to
        // the field.
        if (text.isEmpty()) {
            addButton.setEnabled(true);
            inputField.requestFocus();
            return;
        }
        // query is set before the thread starts, so the background task and the screen see the
        // same text.
        query = text;
        addButton.setText("Добавляю…");
        // The search runs on its own thread, off the main thread; the button label shows progress
        // until something changes it back.
        new Thread(new SearchTask(this, text, 1)).start();
    }

    public void startBubbleOrPermission() {
        // Without overlay permission, the system settings page for this package opens instead, and
        // the bubble service is not started.
        if (Settings.canDrawOverlays(this)) {
            MiscCompat.startWordInputForegroundService(this, new Intent(this, BubbleService.class));
        } else {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled results and results with no data are all ignored.
        if (requestCode != speechRequestCode || resultCode != RESULT_OK || data == null) return;
        ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (results != null && !results.isEmpty()) {
            // Only the first and best-ranked recognition alternative is used, and it replaces any
            // typed text.
            inputField.setText(results.get(0));
            // The cursor moves to the end of the recognised text.
            inputField.setSelection(inputField.length());
        }
    }
}
