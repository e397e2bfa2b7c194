/*
 * Button callback that forwards a phrase pair from the listening service to MainActivity and then
 * stops the service. The second text sent is chosen from constructor values: russian when
 * russianSelected is true, otherwise englishAlt.
 */
package app.bubble;

import android.content.Intent;
import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import ru.parleo.app.ListenBubbleService;
import ru.parleo.app.MainActivity;

public final class SendTranslateHandler implements Function1 {
    private final ListenBubbleService service;
    private final String english;
    private final boolean russianSelected;
    private final String russian;
    private final String englishAlt;

    public SendTranslateHandler(ListenBubbleService service, String english, boolean russianSelected, String russian, String englishAlt) {
        this.service = service;
        this.english = english;
        this.russianSelected = russianSelected;
        this.russian = russian;
        this.englishAlt = englishAlt;
    }

    @Override
    public final Object invoke(Object obj) {
        Button button = (Button) obj;
        Intrinsics.checkNotNullParameter(button, "it");
        
        String ruSend = russianSelected ? russian : englishAlt;
        
        ListenBubbleService service = this.service;
        // CLEAR_TOP and SINGLE_TOP mean that an existing MainActivity is
        // reused instead of stacked.
        Intent intent = new Intent(service, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("eb_action", "xlate").putExtra("eb_en", english).putExtra("eb_ru", ruSend);
        Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
        // The activity is started before stopSelf is called. The intent carries "eb_action" set to
        // "xlate", the English text under "eb_en" and the chosen text under "eb_ru".
        service.startActivity(intent);
        service.stopSelf();
        
        return Unit.INSTANCE;
    }
}
