package u0;

import android.content.Context;
import android.widget.EditText;

/** The word input screen's text field. */
public class n_2 extends EditText {
    public n_2(Context context) {
        super(context);
    }
}
