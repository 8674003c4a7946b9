/*
 * Renders a question's answers as clickable rows and keeps each Answer's checked flag in step with
 * what the user taps. setQuestion rebuilds the view from scratch. It creates one CheckedTextView
 * per answer, tags it with its Answer and may add a coloured stock-percent label beside it.
 * onClick reads the Answer back from the tag: single-select checks the tapped answer and unchecks
 * the others, and multi-select toggles only the tapped one. Selection is shown by background
 * colour, not by the CheckedTextView checked state.
 */
package com.xs.portfolio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.Question;

import java.util.ArrayList;
import java.util.List;

public class QuestionView extends LinearLayout implements View.OnClickListener {
    public static final int TYPE_SINGLE_SELECT = 0;
    public static final int TYPE_MULTI_SELECT = 1;

    int type;
    Context ctx;
    /**
     * Holds the answer views added in setQuestion; onClick iterates it to reset the other answers
     * in single-select mode.
     */
    List<CheckedTextView> answerList = new ArrayList<>();

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
    }

    public void setQuestion(int type, Question question) {
        this.type = type;
        List<Question.Answer> answers = question.getAnswers();
        // Both the list and the child views are cleared, so a second setQuestion keeps no stale
        // rows.
        answerList.clear();
        removeAllViews();
        for (int i = 0; i < answers.size(); i++) {
            Question.Answer answer = answers.get(i);
            LinearLayout ll = new LinearLayout(ctx);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            CheckedTextView tv = new CheckedTextView(ctx);
            tv.setText(answer.getName());
            // The tag holds the Answer from getAnswers(), so later setChecked calls act on those
            // objects.
            tv.setTag(answer);
            tv.setPadding(20,5,5,5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 50, 10, 0);
            tv.setLayoutParams(params);
            tv.setMinWidth(300);
            tv.setTextColor(getResources().getColor(R.color.question_text_color));
            // The starting background reflects any answer already checked, so an earlier selection
            // is shown.
            tv.setBackgroundColor(getResources().getColor(answer.isChecked()?R.color.text_background_grey : R.color.white));
            tv.setOnClickListener(this);
            ll.addView(tv);
            // The label appears only for a non-empty percent; text containing "+" is red and
            // anything else green, for example "+2%" red and "-1%" green.
            if (answer.getStockPercent() != null && !answer.getStockPercent().equals("")) {
                TextView spView = new TextView(ctx);
                spView.setText(answer.getStockPercent());
                spView.setTextColor(answer.getStockPercent().contains("+")? getResources().getColor(R.color.red) : getResources().getColor(R.color.green));
                spView.setPadding(20,5,5,5);
                LinearLayout.LayoutParams spParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                spParams.setMargins(0, 50, 0, 0);
                spView.setLayoutParams(spParams);
                ll.addView(spView);
            }
            addView(ll);
            answerList.add(tv);
        }
    }

    @Override
    public void onClick(View view) {
        // A type other than the two constants makes taps do nothing.
        if (type == TYPE_SINGLE_SELECT) {
            for (View anserView : answerList) {
                Question.Answer answer = (Question.Answer) anserView.getTag();
                // Views are compared by identity, and tapping the checked answer again leaves it
                // checked.
                if (anserView == view) {
                    answer.setChecked(true);
                    anserView.setBackgroundColor(getResources().getColor(R.color.text_background_grey));
                } else {
                    answer.setChecked(false);
                    anserView.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        } else if (type == TYPE_MULTI_SELECT) {
            Question.Answer answer = (Question.Answer) view.getTag();
            // The model flag and the background change together on each tap, so they stay
            // consistent.
            if (answer.isChecked()) {
                answer.setChecked(false);
                view.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                answer.setChecked(true);
                view.setBackgroundColor(getResources().getColor(R.color.text_background_grey));
            }
        }
    }
}
