/*
 * Wraps the quiz and guess endpoints. Each method builds parameters with buildParams, sends them
 * through runRequest, and passes the reply to a Function supplied by the caller, parsing it with
 * fastjson where it is an object or array. Every success handler calls the base StringCallback
 * success before invoking the Function. Methods differ on an empty body or a failed request: some
 * pass null, one passes the error message, and some never invoke the Function, so callers cannot
 * rely on it always running. Answers are sent as indexed q[n].qid and q[n].aid fields.
 */
package com.xs.portfolio.services;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.VolleyError;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.bean.GuessDetail;
import com.xs.portfolio.bean.PaperDetail;
import com.xs.portfolio.bean.Question;
import com.xs.portfolio.bean.TestPaper;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.List;
import java.util.Map;

public class TestService extends BaseService {

    private static TestService instance = null;

    public static TestService instance() {
        if (instance == null) {
            instance = new TestService();
        }
        return instance;
    }

    /**
     * Reports true only when the body is exactly the string true; any other body, including null,
     * gives false. A failed request does not invoke fun.
     */
    public void testShare(Activity ctx, int shareplat, String shareop, final Function<Boolean> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "ouserId", CommonUtils.getUserId(ctx));
        put(params, "shareplat", shareplat);
        put(params, "shareop", shareop);
        runRequest(ctx, API_TEST_SHARE, params, new Callback.StringCallback(ctx) {

            @Override
            protected void success(String response) {
                super.success(response);
                fun.apply(response != null && response.equals("true"));
            }

        });

    }

    /**
     * An empty or null body gives null rather than an empty list. On request failure fun is not
     * invoked.
     */
    public void getPaperList(Activity ctx, int pageNum, int pageSize, final Function<List<TestPaper>> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "pageNum", pageNum);
        put(params, "pageSize", pageSize);
        runRequest(ctx, API_TEST_PAPERLIST, params, new Callback.StringCallback(ctx) {

            @Override
            protected void success(String response) {
                super.success(response);
                if (!TextUtils.isEmpty(response)) {
                    List<TestPaper> list = JSONArray.parseArray(response, TestPaper.class);
                    fun.apply(list);
                } else {
                    fun.apply(null);
                }
            }

        });
    }

    public void paperCommit(Activity ctx, PaperDetail paperDetail, final Function<String> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "sessionId", paperDetail.getSessionId());

        // Indices follow each question's position in the full list, not a count of answered ones.
        // If only questions 0 and 2 are answered, the fields are q[0] and q[2], with no q[1].
        for (int i = 0; i < paperDetail.getQuestions().size(); i++) {
            Question question = paperDetail.getQuestions().get(i);
            if (question.hasAnswered()) {
                put(params, "q[" + i + "].qid", question.getQid());
                List<Question.Answer> answers = question.getAnswers();

                // Every checked answer of a question is put under the same q[i].aid key.
                for (int j = 0; j < answers.size(); j++) {
                    if (answers.get(j).isChecked()) {
                        put(params, "q[" + i + "].aid", answers.get(j).getAid());
                    }
                }
            }

        }

        runRequest(ctx, API_TEST_PAPERCOMMIT, params, new Callback.StringCallback(ctx) {

            @Override
            protected void success(String response) {
                super.success(response);
                fun.apply(response);
            }

            // On failure the error message goes through the same Function as a successful body, so
            // the caller receives either the reply or the error text as one String.
            @Override
            protected boolean error(VolleyError error, String msg) {
                fun.apply(msg);
                return super.error(error, msg);
            }
        });
    }

    public void getPaperDetail(Activity ctx, int paperId, final Function<PaperDetail> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "paperId", paperId);
        runRequest(ctx, API_TEST_PAPERDETAILS, params, new Callback.StringCallback(ctx) {

            @Override
            protected void success(String response) {
                super.success(response);
                // Both an empty body and a failed request (see error below) give null.
                if (!TextUtils.isEmpty(response)) {
                    PaperDetail data = JSON.parseObject(response, PaperDetail.class);
                    fun.apply(data);
                } else {
                    fun.apply(null);
                }
            }

            @Override
            protected boolean error(VolleyError error, String msg) {
                fun.apply(null);
                return super.error(error, msg);
            }
        });
    }

    public void getNextQuestion(Activity ctx, int sessionId, int questionId, int answerId, final Function<Question> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "qid", questionId);
        put(params, "aid", answerId);
        put(params, "sessionId", sessionId);

        runRequest(ctx, API_TEST_PAPERNEXT, params, new Callback.StringCallback(ctx) {

            @Override
            protected void success(String response) {
                super.success(response);
                // An empty body does not invoke fun at all, while a failed request passes null.
                if (!TextUtils.isEmpty(response)) {
                    Question data = JSON.parseObject(response, Question.class);
                    fun.apply(data);
                }
            }

            @Override
            protected boolean error(VolleyError error, String msg) {
                fun.apply(null);
                return super.error(error, msg);
            }
        });
    }

    /**
     * The body is passed on unparsed. A failed request does not invoke fun.
     */
    public void getAward(Activity ctx, int sessionId, final Function<String> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "sessionId", sessionId);

        runRequest(ctx, API_TEST_GETAWARD, params, new Callback.StringCallback(ctx) {

            @Override
            protected void success(String response) {
                super.success(response);
                fun.apply(response);
            }
        });
    }

    public void checkGussLocked(Activity ctx, final Function<Boolean> fun) {
        Map<String, String> params = buildParams(null);
        runRequest(ctx, API_TEST_GUESSLOCK, params, new Callback.StringCallback(ctx) {

            @Override
            protected void success(String response) {
                super.success(response);
                // parseBoolean yields true only for the text true in any letter case, and false
                // for null or any other body.
                fun.apply(Boolean.parseBoolean(response));
            }
        });
    }

    public void getGuessPaper(Activity ctx, final Function<GuessDetail> fun) {
        Map<String, String> params = buildParams(null);
        runRequest(ctx, API_TEST_GUESSDETAILS, params, new Callback.StringCallback(ctx) {

            @Override
            protected void success(String response) {
                super.success(response);
                // As in getPaperDetail, an empty body and a failure both give null.
                if (!TextUtils.isEmpty(response)) {
                    GuessDetail data = JSON.parseObject(response, GuessDetail.class);
                    fun.apply(data);
                } else {
                    fun.apply(null);
                }
            }

            @Override
            protected boolean error(VolleyError error, String msg) {
                fun.apply(null);
                return super.error(error, msg);
            }
        });
    }

    public void guessCommit(Activity ctx, GuessDetail guessDetail, final Function<String> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "sessionId", guessDetail.getSessionId());

        // The single guess question is always sent as index 0. If it is unanswered, only sessionId
        // is sent.
        Question question = guessDetail.getQuestion();

        if (question.hasAnswered()) {
            put(params, "q[0].qid", question.getQid());
            List<Question.Answer> answers = question.getAnswers();

            for (int i = 0; i < answers.size(); i++) {
                if (answers.get(i).isChecked()) {
                    put(params, "q[0].aid", answers.get(i).getAid());
                }
            }
        }

        runRequest(ctx, API_TEST_GUESSCOMMIT, params, new Callback.StringCallback(ctx) {

            @Override
            protected void success(String response) {
                super.success(response);
                fun.apply(response);
            }

            // This override only delegates, so on failure fun is not invoked.
            @Override
            protected boolean error(VolleyError error, String msg) {
                return super.error(error, msg);
            }
        });
    }

}
