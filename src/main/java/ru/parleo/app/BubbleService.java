package ru.parleo.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import app.bubble.BubbleDragListener;
import kotlin.jvm.internal.Ref;

/** The floating bubble over other apps; dragging moves it, a tap opens word input. */
public class BubbleService extends Service {
    public WindowManager windowManager;
    public TextView bubble;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager nm = getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel("eb_bubble", "Пузырь", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, "eb_bubble")
                .setSmallIcon(android.R.drawable.ic_menu_edit)
                .setContentTitle("Пузырь включён")
                .setContentText("Нажми на пузырь, чтобы ввести слово")
                .build();
        startForeground(44, notification);

        windowManager = getSystemService(WindowManager.class);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = dpToPx(12);
        params.y = dpToPx(160);
        bubble = new TextView(this);
        bubble.setText("Слово");
        bubble.setTextColor(0xFFFFFFFF);
        bubble.setGravity(Gravity.CENTER);
        bubble.setPadding(dpToPx(14), dpToPx(14), dpToPx(14), dpToPx(14));
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF1F2937);
        bubble.setBackground(circle);
        bubble.setOnTouchListener(new BubbleDragListener(new Ref.IntRef(), params, new Ref.IntRef(),
                new Ref.FloatRef(), new Ref.FloatRef(), new Ref.BooleanRef(), this, bubble));
        windowManager.addView(bubble, params);
    }

    public int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDestroy() {
        windowManager.removeView(bubble);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
