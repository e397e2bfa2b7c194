package ru.parleo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import java.util.ArrayList;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import testing.StandInBackend;
import testing.Ui;
import testing.Views;

@RunWith(RobolectricTestRunner.class)
public class WordInputActivityTest {

    @BeforeClass
    public static void backend() {
        StandInBackend.ensureRunning();
    }

    private static WordInputActivity open() {
        return Robolectric.buildActivity(WordInputActivity.class).setup().get();
    }

    private static void type(WordInputActivity a, String text, Button button) {
        a.inputField.setText(text);
        button.performClick();
    }

    private static Intent nextActivity(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void translatesTextAndAddsItFromTheResult() {
        WordInputActivity a = open();
        type(a, "good day", a.translateButton);
        Ui.waitFor(() -> a.resultBox.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.formBox.getVisibility());
        assertTrue(Views.texts(a.resultBox).contains("хороший день"));
        Button add = Views.byText(a.resultBox, "В словарь");
        add.performClick();
        assertFalse(add.isEnabled());
        Ui.waitFor(() -> add.getText().toString().equals("В словаре"));

        Views.byText(a.resultBox, "Ещё").performClick();
        type(a, "hello good friend", a.translateButton);
        Ui.waitFor(() -> a.resultBox.getVisibility() == View.VISIBLE);
        Views.byText(a.resultBox, "Открыть Lexofy").performClick();
        assertEquals("listen", nextActivity(a).getStringExtra("eb_action"));
    }

    @Test
    public void translateRefusesEmptyInputAndReportsNoTranslation() {
        WordInputActivity a = open();
        type(a, "   ", a.translateButton);
        assertTrue(a.translateButton.isEnabled());
        assertTrue(a.inputField.hasFocus());

        type(a, "zzzq", a.translateButton);
        assertEquals("Перевожу…", a.translateButton.getText().toString());
        Ui.waitFor(() -> a.translateButton.isEnabled());
        assertEquals("Перевод", a.translateButton.getText().toString());
        assertEquals("Не вышло — проверь сеть", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.resultBox.getVisibility());
    }

    @Test
    public void addsTypedWordAndShowsItsCard() {
        WordInputActivity a = open();
        type(a, "  Apple ", a.addButton);
        assertEquals("Добавляю…", a.addButton.getText().toString());
        Ui.waitFor(() -> a.resultBox.getVisibility() == View.VISIBLE);
        assertTrue(Views.texts(a.resultBox).contains("яблоко"));
        Views.byText(a.resultBox, "Открыть Wordnest").performClick();
        assertEquals("add:Apple", nextActivity(a).getStringExtra("eb_action"));

        Views.byText(a.resultBox, "Ещё").performClick();
        assertEquals(View.VISIBLE, a.formBox.getVisibility());
        assertEquals("", a.inputField.getText().toString());
        type(a, "", a.addButton);
        assertTrue(a.addButton.isEnabled());
    }

    @Test
    public void failedAddsLetTheUserTryAgain() {
        WordInputActivity a = open();
        type(a, "book", a.translateButton);
        Ui.waitFor(() -> a.resultBox.getVisibility() == View.VISIBLE);
        Button fromResult = Views.byText(a.resultBox, "В словарь");
        StandInBackend.unreachable(() -> {
            fromResult.performClick();
            Ui.waitFor(fromResult::isEnabled);
            Views.byText(a.resultBox, "Ещё").performClick();
            type(a, "book", a.addButton);
            Ui.waitFor(a.addButton::isEnabled);
        });
        assertEquals("В словарь", fromResult.getText().toString());
        assertEquals("В словарь", a.addButton.getText().toString());
        assertEquals("Не вышло — проверь сеть", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.formBox.getVisibility());
    }

    @Test
    public void voiceInputFillsTheFieldInTheChosenLanguage() {
        WordInputActivity a = open();
        Views.byText(a.formBox, "Голос").performClick();
        Intent asked = nextActivity(a);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals("ru-RU", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        ArrayList<String> heard = new ArrayList<>();
        heard.add("доброе утро");
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("доброе утро", a.inputField.getText().toString());

        a.langButton.performClick();
        WordInputActivity again = open();
        assertEquals("EN", again.langButton.getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Views.byText(again.formBox, "Голос").performClick();
        assertEquals("Голосовой ввод недоступен — введи вручную", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bubbleButtonStartsTheBubbleOrAsksForOverlays() {
        WordInputActivity a = open();
        Views.byText(a.formBox, "Пузырь поверх окон").performClick();
        Intent asked = nextActivity(a);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:ru.parleo.app", asked.getDataString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        Views.byText(a.formBox, "Пузырь поверх окон").performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(BubbleService.class.getName(), started.getComponent().getClassName());
    }
}
