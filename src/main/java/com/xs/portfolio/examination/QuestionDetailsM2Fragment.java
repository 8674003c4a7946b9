/*
 * Runs a paper in which each next question comes from the server based on the last answer. The
 * initial fetch supplies the first questions. Next sends the session id, question id and chosen
 * answer, appends the returned question to the list and jumps to it. A null question ends the
 * paper by swapping next for finish. There is no previous button. Finish commits the answers and,
 * on a JSON reply, opens the result screen through startM2.
 */
package com.xs.portfolio.examination;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.PaperDetail;
import com.xs.portfolio.bean.Question;
import com.xs.portfolio.services.ShareService;
import com.xs.portfolio.services.TestService;
import com.xs.portfolio.web.Function;
import com.xs.portfolio.widget.QuestionView;

@SuppressLint("ValidFragment")
public class QuestionDetailsM2Fragment extends BaseQuestionFragment implements View.OnClickListener{
    
    private static final int TYPE_GETQUESTION_ONE_BY_ONE = 2;  // 每次点下一题，都要请求一次
    TextView paperTitleView;
    TextView questionTitleView;
    TextView currentPageView;
    Button nextButton;
    Button finishButton;
    QuestionView questionsView;
    PaperDetail mPaperDetail;
    /**
     * Index into the growing question list; after each append it points at the newest question.
     */
    int currentQuestionPos = 0;
    IParentCallBack mParent;
    public QuestionDetailsM2Fragment(IParentCallBack parent) {
        mParent = parent;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_question_details_m2, container, false);
        mParent.setRightButtonVisible(View.VISIBLE);
        mParent.setHeaderTitle("投资三千问");
        nextButton = (Button)v.findViewById(R.id.next);
        finishButton = (Button)v.findViewById(R.id.finish);
        nextButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        paperTitleView = (TextView) v.findViewById(R.id.paper_title);
        questionTitleView = (TextView)v.findViewById(R.id.question_title);
        questionsView = (QuestionView)v.findViewById(R.id.question_details);
        currentPageView = (TextView)v.findViewById(R.id.current_page);
        paperTitleView.setText(mParent.getCurrentPaper().getName());
        int paperId = mParent.getCurrentPaper().getId();
        currentQuestionPos = 0;
        getPaperDetatil(1, paperId);
        return v;
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    
    private void getPaperDetatil(int type,int paperId){
        TestService.instance()
        .getPaperDetail(getActivity(),paperId, new Function<PaperDetail>() {
            @Override
            public void apply(PaperDetail paperDetail) {
                if(paperDetail == null){
                    onPressBack();
                } else{
                    mPaperDetail = paperDetail;
                    freshUIView();
                }
                
            }
        } );
    }

    /**
     * No total is shown, because the list grows as the server sends questions.
     */
    private void freshUIView() {
        currentPageView.setText(String.valueOf(currentQuestionPos+1));
        questionTitleView.setText(mPaperDetail.getQuestions().get(currentQuestionPos).getName());
        questionsView.setQuestion(0,mPaperDetail.getQuestions().get(currentQuestionPos));
    }

    @Override
    public void onPressBack() {
        mParent.changeFragment(QuestionListFragment.class.getName());
    }


    @Override
    public void onPressShare() {
        if(mPaperDetail!=null
                &&mPaperDetail.getQuestions().size()>0){
            ShareService.instance().shareExamQuestion(getActivity(), String.valueOf(mPaperDetail.getQuestions().get(currentQuestionPos).getQid()));
        }
    }

    private void getNextQuestion(Question currentQuestion){
        int answerId = currentQuestion.getAnswerId();
        // An answerId of -1 means no option has been chosen, so nothing is sent.
        if(answerId==-1){
            Toast.makeText(getActivity(), "请做完此题！",Toast.LENGTH_SHORT).show();
        }else{
            TestService.instance()
            .getNextQuestion(getActivity(),mPaperDetail.getSessionId(),currentQuestion.getQid(),answerId , new Function<Question>() {
                @Override
                public void apply(Question question) {
                    if(question != null){
                        // For example, a list of 1 question grows to 2 and the index becomes 1, so
                        // the counter reads 2.
                        mPaperDetail.getQuestions().add(question);
                        currentQuestionPos = mPaperDetail.getQuestions().size() - 1;
                        freshUIView();
                    }else{
                        // A null question is taken as the end of the paper, and the screen stays
                        // on the current question.
                        nextButton.setVisibility(View.GONE);
                        finishButton.setVisibility(View.VISIBLE);
                    }
                    
                }
            });
        }
    }
  
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.next){
            // The question on screen is the one whose answer decides what comes next.
            Question question = mPaperDetail.getQuestions().get(currentQuestionPos);
            getNextQuestion(question);
        }else if(view.getId()==R.id.finish){
            TestService.instance()
            .paperCommit(getActivity(),mPaperDetail, new Function<String>() {
                @Override
                public void apply(String result) {
                    try {
                        JSONObject.parseObject(result);
                        // Uses the M2 entry point of the result screen with the raw JSON reply and
                        // the session id.
                        QuestionResultFragment.startM2(mParent,result,mPaperDetail.getSessionId());
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), result,Toast.LENGTH_SHORT).show();
                    }
                    
                }
            } );
        }
    }
}
