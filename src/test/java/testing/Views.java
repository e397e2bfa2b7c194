package testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/** Reads a screen built in code: its visible texts, and a view by its text. */
public final class Views {
    private Views() {}

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, null);
        return out;
    }

    @SuppressWarnings("unchecked")
    public static <T extends TextView> T byText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, new ArrayList<>(), found);
        for (TextView v : found) if (v.getText().toString().equals(text)) return (T) v;
        throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
    }

    private static void collect(View v, List<String> texts, List<TextView> views) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
            if (views != null) views.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts, views);
        }
    }
}
