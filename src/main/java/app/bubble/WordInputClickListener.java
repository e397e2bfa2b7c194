/*
 * One click listener for WordInputActivity, where an action code fixed at construction selects
 * what a tap does. A tap can leave for the main screen, reset the form, translate the typed text,
 * submit it, start speech input, switch the speech language or start the bubble. Each branch reads
 * the activity's view fields and throws UninitializedPropertyAccessException naming any field that
 * is still null. Translation runs on a new thread through SearchTask. Speech results come back to
 * the activity's own result handling under its speechRequestCode.
 */
package app.bubble;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import ru.parleo.app.WordInputActivity;

public final class WordInputClickListener implements View.OnClickListener {
    /**
     * Codes: 0 returns to main with "listen", 1 and 2 reset the form, 3 returns with "add:" plus
     * the current query, 4 calls submitText, 5 translates, 6 launches speech recognition, 7
     * toggles the speech language, and any other value calls startBubbleOrPermission.
     */
    public final int action;
    public final WordInputActivity activity;

    public WordInputClickListener(WordInputActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.returnToMain("listen");
                return;
            case 1:
                WordInputActivity wordInputActivity = this.activity;
                if (wordInputActivity.resultBox == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("resultBox");
                    throw null;
                }
                // Codes 1 and 2 both reset to a blank form: hide the result, show the form, clear
                // the input and focus it for the next word.
                wordInputActivity.resultBox.setVisibility(View.GONE);
                if (wordInputActivity.formBox == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("formBox");
                    throw null;
                }
                wordInputActivity.formBox.setVisibility(View.VISIBLE);
                if (wordInputActivity.inputField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("input");
                    throw null;
                }
                wordInputActivity.inputField.setText("");
                if (wordInputActivity.inputField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("input");
                    throw null;
                }
                wordInputActivity.inputField.requestFocus();
                return;
            case 2:
                WordInputActivity wordInputActivity2 = this.activity;
                if (wordInputActivity2.resultBox == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("resultBox");
                    throw null;
                }
                wordInputActivity2.resultBox.setVisibility(View.GONE);
                if (wordInputActivity2.formBox == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("formBox");
                    throw null;
                }
                wordInputActivity2.formBox.setVisibility(View.VISIBLE);
                if (wordInputActivity2.inputField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("input");
                    throw null;
                }
                wordInputActivity2.inputField.setText("");
                if (wordInputActivity2.inputField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("input");
                    throw null;
                }
                wordInputActivity2.inputField.requestFocus();
                return;
            case 3:
                // The query saved by the last translate tap is sent back with the prefix "add:".
                this.activity.returnToMain("add:" + this.activity.query);
                return;
            case 4:
                this.activity.submitText();
                return;
            case 5:
                WordInputActivity wordInputActivity3 = this.activity;
                if (wordInputActivity3.inputField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("input");
                    throw null;
                }
                // Trimmed input, capped at 600 characters
                String s = StringsKt.take(StringsKt.trim(wordInputActivity3.inputField.getText().toString()).toString(), 600);
                // Text that is empty after trimming, for example input of only spaces, starts no
                // request: focus returns to the field and the button stays enabled.
                if (s.length() == 0) {
                    if (wordInputActivity3.inputField == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("input");
                        throw null;
                    }
                    wordInputActivity3.inputField.requestFocus();
                } else {
                    // The query is stored from the trimmed text before the thread starts, so
                    // editing the field afterwards does not change it.
                    wordInputActivity3.query = s;
                    if (wordInputActivity3.translateButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tr");
                        throw null;
                    }
                    // The translate button is disabled and relabelled with a progress text while
                    // SearchTask runs. Nothing in this listener enables it again.
                    wordInputActivity3.translateButton.setEnabled(false);
                    if (wordInputActivity3.translateButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tr");
                        throw null;
                    }
                    wordInputActivity3.translateButton.setText("Перевожу…");
                    new Thread(new SearchTask(wordInputActivity3, s, 0)).start();
                }
                return;
            case 6:
                try {
                    // Uses RECOGNIZE_SPEECH with the free-form model. Language and prompt follow
                    // speechRu: ru-RU with a Russian prompt when true, en-US with an English one
                    // otherwise.
                    Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                    intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                    intent.putExtra("android.speech.extra.LANGUAGE", this.activity.speechRu ? "ru-RU" : "en-US");
                    intent.putExtra("android.speech.extra.PROMPT", this.activity.speechRu ? "Скажи слово или фразу по-русски" : "Скажи слово или фразу по-английски");
                    this.activity.startActivityForResult(intent, this.activity.speechRequestCode);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this.activity, "Голосовой ввод недоступен — введи вручную", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 7:
                WordInputActivity wordInputActivity4 = this.activity;
                // Flips speechRu and labels the language button RU or EN to match. The new value
                // is saved under "eb_speech_ru" in the private "eb_prefs" preferences, and apply
                // writes it asynchronously.
                boolean z = !wordInputActivity4.speechRu;
                wordInputActivity4.speechRu = z;
                if (wordInputActivity4.langButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("langBtn");
                    throw null;
                }
                wordInputActivity4.langButton.setText(z ? "RU" : "EN");
                wordInputActivity4.getSharedPreferences("eb_prefs", Context.MODE_PRIVATE).edit().putBoolean("eb_speech_ru", this.activity.speechRu).apply();
                return;
            default:
                this.activity.startBubbleOrPermission();
                return;
        }
    }
}
