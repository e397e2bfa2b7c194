package listeners

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import app.tasks.ActionTask
import ru.parleo.app.WordInputActivity
import util.Functions

/** "В словарь" under a translation: adds the translated query on a worker thread. */
class ActionClickListener(val kind: Int, val view: View, val act: WordInputActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        view.isEnabled = false
        (view as? Button)?.text = "Добавляю…"
        val word = act.query
        Thread {
            val result = Functions.addWord(act, word, "Android (word input)")
            Handler(Looper.getMainLooper()).post(ActionTask(2, result, view))
        }.start()
    }
}
