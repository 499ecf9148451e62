/*
 * Shows a splash screen and, on a fresh install, a paged tutorial before handing off to
 * MainActivity. Three seconds after creation, a preference flag decides the path. If the flag is
 * set, MainActivity opens at once. Otherwise a worker thread moves the splash image up by sending
 * Y values to a main-thread Handler, and arriving at Y 20 fades in the title, subtitle and Next
 * button. The Next and Prev buttons move through a ViewFlipper built from two string arrays,
 * tracked by currentIndex, which is saved across recreation and replayed in onCreate. Pressing
 * back cancels the pending hand-off to MainActivity.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

// Заставка приложения; при первом запуске показывает обучающие страницы
public class HeadpieceActivity extends AppCompatActivity {
    private ImageView headpieceImage;
    private Button nextButton;
    private Button prevButton;
    private ViewFlipper flipper;
    private TextView titleView;
    private TextView subTitleView;
    private Handler imageHandler;
    private SharedPreferences preferences;
    private ViewGroup relativeLayout;
    /**
     * 1-based position in the flipper, from 1 up to the child count. With 3 questions there are 4
     * children, so it runs 1 to 4.
     */
    private int currentIndex;// текущая страница во впомогательном приложении
    /**
     * Cleared by onBackPressed so that the delayed startup task does not launch MainActivity after
     * the user has left.
     */
    private boolean shouldOpenMain = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_headpiece);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        currentIndex = (savedInstanceState == null) ? 1 : savedInstanceState.getInt("TAG_INDEX");// 1, так как первая страница не обучающая
        initViews();
        setClickListeners();
        populateFlipper();// заполняем флиппер обучающими страницами
        // The rebuilt flipper shows its first page: page forward to the restored one.
        int restoredIndex = currentIndex;
        // Starting again from 1 and calling showNextPage repeats its side effects: the Prev button
        // shows and the last page gets the "Завершить" label. A restored 3 takes two calls. The
        // saved value never exceeds the child count, so the loop ends.
        currentIndex = 1;
        while (currentIndex < restoredIndex) showNextPage();
        // This must run before scheduleStartup's task can start the animation, because the worker
        // thread sends every position through imageHandler.
        createImageHandler();
        scheduleStartup();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate.
        outState.putInt("TAG_INDEX", currentIndex);
    }

    // установка анимация прокрутки вперед
    private void setNextFlipAnimations() {
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.next_flip_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.next_flip_out));
    }

    // установка анимация прокрутки назад
    private void setPrevFlipAnimations() {
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.prev_flip_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.prev_flip_out));
    }

    // показываем заголовок Label и подзаголовок
    private void showTextViews() {
        relativeLayout.requestLayout();
        // This is called when the image reaches Y 20, so the title sits 30 px below the image's
        // bottom edge.
        titleView.setY(headpieceImage.getY() + headpieceImage.getHeight() + 30);
        titleView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_visible));
        titleView.setVisibility(View.VISIBLE);

        // The steps are staggered: the subtitle appears 1 s after the title and the Next button 1
        // s after that. These Handlers are created on the main thread, so the views are changed
        // there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                subTitleView.setAnimation(AnimationUtils.loadAnimation(HeadpieceActivity.this, R.anim.view_visible));
                subTitleView.setY(titleView.getY() + titleView.getHeight());// показываем подзаголовок
                subTitleView.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextButton.startAnimation(AnimationUtils.loadAnimation(HeadpieceActivity.this, R.anim.view_visible));
                        nextButton.setVisibility(View.VISIBLE); // показываем кнопку
                    }
                }, 1000L);
            }
        }, 1000L);

    }

    private void bindViews(View parentView) {
        relativeLayout= parentView.findViewById(R.id.RelativeLayout);
        headpieceImage = parentView.findViewById(R.id.imageViewHeadpice);
        titleView = parentView.findViewById(R.id.textViewTitle);
        subTitleView = parentView.findViewById(R.id.textViewSubTitle);
    }

    // анимация движения картинки
    private void animateImageUp(final ImageView image) {
        // The image moves one pixel per message from its current Y down to 20, pausing 3 ms
        // between messages. From Y 320 that is 301 messages, taking at least 0.9 s. If Y is
        // already below 20, no message is sent and the text never appears.
        final int firstPoint = (int) image.getY();
        final int lastPoint = 20;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only integers leave this thread, and the view itself is moved in imageHandler on
                // the main thread.
                for (int i = firstPoint; i >= lastPoint; i--) {
                    imageHandler.sendEmptyMessage(i);
                    sleepMillis(3);
                }
            }
        }).start();
    }

    // задержка на millis миллисекунд
    private void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is only logged, and the loop keeps sending positions.
            e.printStackTrace();
        }
    }

    private void populateFlipper() {
        String[] ask = loadQuestions();
        String[] answer = loadAnswers();
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // bindViews binds the image, title, subtitle and layout from this intro page, so those
        // fields point into the flipper rather than the activity's own layout.
        View firstView = inflater.inflate(R.layout.learning_first_view, null);// первое обучающее поле
        bindViews(firstView);
        flipper.addView(firstView);

        // The flipper ends with ask.length + 1 children, which is the upper bound for
        // currentIndex.
        for (int i = 0; i < ask.length; i++) { // заполняем обучающими полями
            View newView = inflater.inflate(R.layout.learning_view, null);
            TextView tvTextView = newView.findViewById(R.id.tvTitle);
            TextView tvSubTitle = newView.findViewById(R.id.tvSubTitle);
            if (ask[i] != null) tvTextView.setText(ask[i]);
            // Answers are matched to questions by index. A missing or null answer leaves the
            // subtitle's layout text.
            if ((i < answer.length) && (answer[i] != null)) tvSubTitle.setText(answer[i]);
            // Adding at index i puts each page before the intro view: first [L0, intro], then [L0,
            // L1, intro]. The intro view therefore ends as the last child.
            flipper.addView(newView, i);
        }

    }

    private void initViews() {
        nextButton = findViewById(R.id.buttonNext);
        prevButton = findViewById(R.id.buttonPrev);
        flipper = findViewById(R.id.viewFlipper);
    }

    private String[] loadAnswers() {
        return getResources().getStringArray(R.array.answer);
    }

    private String[] loadQuestions() {
        return getResources().getStringArray(R.array.askLearning);
    }

    private void createImageHandler() {
        imageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what carries the target Y, and values of 0 or less are ignored.
                int imageY = msg.what;
                if (imageY > 0) {
                    headpieceImage.setY(imageY); // двигаем изображение
                    relativeLayout.invalidate();
                    Log.d("newMyLog", "moveImageViewTop Y = " + imageY);
                    // Y 20 is the last value the worker sends, so showTextViews runs once per
                    // animation.
                    if (imageY == 20) showTextViews();// двигаем label и подзоголовок и показываем кнопку
                }
            }
        };
    }

    private void setClickListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextPage();
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousPage();
            }
        });
    }

    private void showNextPage() {
        // At the last page, with currentIndex equal to the child count, pressing Next asks for
        // confirmation instead of paging.
        if (currentIndex < flipper.getChildCount()) {
            setNextFlipAnimations();
            flipper.showNext();
            if (prevButton.getVisibility() == View.INVISIBLE) {
                prevButton.setVisibility(View.VISIBLE);
            }
            currentIndex++;
            // Если последняя страница обучения
            if (currentIndex == flipper.getChildCount()) {
                nextButton.setText("Завершить");// называем кнопку "Завершить"
            }
        } else {
            confirmExit();
        }
    }

    private void showPreviousPage() {
        // Index 1 is the intro page, so going back stops there and the Prev button is hidden.
        if (currentIndex > 1) {
            setPrevFlipAnimations();
            flipper.showPrevious();
            // This is checked before the decrement, while currentIndex still marks the last page,
            // so the "Далее" label returns when leaving it.
            if (currentIndex == flipper.getChildCount()) {
                nextButton.setText("Далее");
            }
            currentIndex--;
            if ((currentIndex == 1) && (prevButton.getVisibility() == View.VISIBLE)) {
                prevButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HeadpieceActivity.this);
        builder.setTitle("Подтвердите действие");
        builder.setMessage("Вам всё понятно про СЧС? Закрыть данное окно?");
        builder.setPositiveButton("Да",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Да" opens MainActivity and closes this screen. "Нет" has a null
                        // listener, so the dialog just closes and the user stays on the last page.
                        startActivity(new Intent(HeadpieceActivity.this, MainActivity.class));
                        finish();
                    }
                });
        builder.setNegativeButton("Нет", null);
        builder.show();
    }

    // ПЛАНИРУЕМ МЕРОПРИЯТИЯ ПРИ ЗАПУСКЕ ОКНА
    private void scheduleStartup() {
        // Если открыли приложение после установки, с задержкой запускаем обучающие картинки
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A missing flag reads as false, so a fresh install goes to the tutorial.
                if (!preferences.getBoolean(getString(R.string.BOOL_FIRST_RUN_APP), false)) {
                    startImageMove();
                } else {
                    openMainIfAllowed();// иначе запускаем главное приложение
                }
            }
        }, 3000L);
    }

    private void openMainIfAllowed() {
        if (shouldOpenMain) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    // Если приложение открыто первый раз, то параллельно запускаем первую картинку
    public void startImageMove() {
        // The image's starting Y is read on the UI thread before the worker thread starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animateImageUp(headpieceImage);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The flag is set before super so that the pending 3 s task sees it if the activity is
        // still around.
        shouldOpenMain = false;
        super.onBackPressed();
    }

}
