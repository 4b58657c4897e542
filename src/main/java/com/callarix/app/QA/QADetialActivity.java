/*
 * Shows one question followed by its answers as cards. The question arrives either whole, as a
 * serializable extra, or as an id. With an id it is fetched by GetQuestionByIdRequest under a
 * loading dialog, and the list is built when the reply succeeds. mQuestion is the only state, and
 * it must be set before initView builds the adapter.
 */
package com.callarix.app.QA;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.widget.listview.CardListView;
import com.callarix.net.request.QA.GetQuestionByIdRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;

/**
 * Question Detial
 */
public class QADetialActivity extends BaseActivity {

    public static final String QUESTION_ID = "question_id";
    public static final String QUESTION = "question";

    private CardListView mListView;
    private SollanorProto.Question mQuestion;


    /**
     * Closes the loading dialog on every reply; on a non-zero status the list is never built and
     * the screen stays empty.
     */
    private Response.Listener<SollanorProto.SCGetQuestionDetailRet> listener = new Response.Listener<SollanorProto.SCGetQuestionDetailRet>() {
        @Override
        public void onResponse(int statusCode, SollanorProto.SCGetQuestionDetailRet response) {
            getLoadingDialog().cancel();
            if (statusCode == 0) {
                mQuestion = response.getQuestionInfo();
                initView();
            }
        }
    };


    public static void launch(Activity act, SollanorProto.Question question) {
        Intent intent = new Intent(act, QADetialActivity.class);
        intent.putExtra(QUESTION, question);
        act.startActivity(intent);
    }

    public static void launch(Activity act, int questionId) {
        Intent intent = new Intent(act, QADetialActivity.class);
        intent.putExtra(QUESTION_ID, questionId);
        act.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_detial);
        initActionBar(ActionBarStyle.WHITE, R.drawable.ico_back_light, R.string.qa_detial_title, 0, 0);
        // The full question takes precedence, and the id extra is read only when no question was
        // passed. An id of 0 or below, which is also the default when the extra is missing, sends
        // no request.
        mQuestion = (SollanorProto.Question) getIntent().getSerializableExtra(QUESTION);
        if (mQuestion == null) {
            int questionId = getIntent().getIntExtra(QUESTION_ID, 0);
            if (questionId > 0) {
                requestById(questionId);
            }
        } else {
            initView();
        }
    }

    private void initView() {
        mListView = (CardListView) findViewById(R.id.list);
        mListView.setAdapter(getAdapter());
    }

    private void requestById(int questionId) {
        getLoadingDialog().show();
        GetQuestionByIdRequest request = new GetQuestionByIdRequest(questionId, listener);
        SollaNorApplication.getRequestQueue().add(request);
    }

    /**
     * Builds a fresh adapter on each call: first the question card with its flag set to true, then
     * one card per answer in order. For example, 3 answers give 4 cards.
     */
    public CardArrayAdapter getAdapter() {
        ArrayList<Card> cards = new ArrayList<>(mQuestion.getAnswersCount() + 1);
        cards.add(new QAListQuestionItemCard(this, mQuestion, true));

        for (int i = 0; i < mQuestion.getAnswersCount(); i++) {
            cards.add(new QAListAnswerItemCard(this, mQuestion.getAnswers(i)));
        }

        CardArrayAdapter adapter = new CardArrayAdapter(this, cards);

        return adapter;
    }
}
