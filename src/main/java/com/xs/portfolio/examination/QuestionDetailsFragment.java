/*
 * Walks through the questions of the host's current test paper, one at a time. The whole
 * PaperDetail is fetched when the view is created. Previous and next move an index through the
 * question list, and next is refused until the current question is answered. On the last question,
 * next is replaced by finish, which commits the answers; a JSON reply opens the result screen, and
 * any other reply is shown as a toast. Back replaces this screen with a new question list.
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
public class QuestionDetailsFragment extends BaseQuestionFragment implements View.OnClickListener{
    
    private static final int TYPE_GETQUESTION_ALL = 1;  // 等待所有的question返回
    private static final int TYPE_GETQUESTION_ONE_BY_ONE = 2;  // 每次点下一题，都要请求一次
    TextView paperTitleView;
    TextView questionTitleView;
    TextView currentPageView;
    TextView sumPageView;
    Button nextButton;
    Button preButton;
    Button finishButton;
    QuestionView questionsView;
    TextView inputView;
    PaperDetail mPaperDetail;
    /**
     * Zero-based index into mPaperDetail's question list; the page counter shows this value plus
     * one.
     */
    int currentQuestionPos = 0;
    IParentCallBack mParent;
    public QuestionDetailsFragment(IParentCallBack parent) {
        mParent = parent;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_question_details, container, false);
        mParent.setRightButtonVisible(View.VISIBLE);
        mParent.setHeaderTitle("投资三千问");
        preButton = (Button)v.findViewById(R.id.pre);
        nextButton = (Button)v.findViewById(R.id.next);
        finishButton = (Button)v.findViewById(R.id.finish);
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        paperTitleView = (TextView) v.findViewById(R.id.paper_title);
        questionTitleView = (TextView)v.findViewById(R.id.question_title);
        questionsView = (QuestionView)v.findViewById(R.id.question_details);
        currentPageView = (TextView)v.findViewById(R.id.current_page);
        sumPageView = (TextView)v.findViewById(R.id.sum_page);
        inputView = (TextView)v.findViewById(R.id.input);
        // Requires the host's current paper to have been set by the screen that opened this one.
        paperTitleView.setText(mParent.getCurrentPaper().getName());
        int paperId = mParent.getCurrentPaper().getId();
        // The view is built again each time it is created, so the walk restarts at the first
        // question.
        currentQuestionPos = 0;
        getPaperDetatil(TYPE_GETQUESTION_ALL, paperId);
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
                // A null detail is taken as a failed fetch and sends the user back to the list.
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
     * For example, with 5 questions and index 0 the counter reads 1 and /5, previous is disabled
     * and next is shown. At index 4, next is hidden and finish is shown, so finish can only be
     * reached on the last question.
     */
    private void freshUIView() {
        sumPageView.setText("/"+mPaperDetail.getQuestions().size());
        currentPageView.setText(String.valueOf(currentQuestionPos+1));
        preButton.setEnabled(currentQuestionPos!=0);
        if(currentQuestionPos==(mPaperDetail.getQuestions().size()-1)){
            nextButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
        }else{
            nextButton.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
        }
        questionTitleView.setText(mPaperDetail.getQuestions().get(currentQuestionPos).getName());
        questionsView.setQuestion(0,mPaperDetail.getQuestions().get(currentQuestionPos));
    }

    @Override
    public void onPressBack() {
        // Replaces this screen without a back-stack entry, so answers given so far are not kept.
        mParent.changeFragment(QuestionListFragment.class.getName());
    }


    @Override
    public void onPressShare() {
        // Does nothing until the paper detail has arrived and holds at least one question.
        if(mPaperDetail!=null
                &&mPaperDetail.getQuestions().size()>0){
            ShareService.instance().shareExamQuestion(getActivity(), String.valueOf(mPaperDetail.getQuestions().get(currentQuestionPos).getQid()));
        }
    }

  
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.next){
            // Only forward movement requires an answer; going back is always allowed above index
            // 0.
            if(!mPaperDetail.getQuestions().get(currentQuestionPos).hasAnswered()){
                Toast.makeText(getActivity(), "请做完此题！",Toast.LENGTH_SHORT).show();
            }else{
                currentQuestionPos++;
                freshUIView();
            }
        }else if(view.getId()==R.id.pre){
            // freshUIView disables previous at index 0, so the index cannot go below zero.
            currentQuestionPos--;
            freshUIView();
        }else if(view.getId()==R.id.finish){
            TestService.instance()
            .paperCommit(getActivity(),mPaperDetail, new Function<String>() {
                @Override
                public void apply(String result) {
                    try {
                        // Parsing only checks that the reply is a JSON object; if it throws, the
                        // reply is treated as an error message and shown as it is.
                        JSONObject.parseObject(result);
                        // Passes the raw JSON reply and the paper's session id to the result
                        // screen.
                        QuestionResultFragment.start(mParent,result,mPaperDetail.getSessionId());
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), result,Toast.LENGTH_SHORT).show();
                    }
                    
                }
            } );
        }
    }
}
