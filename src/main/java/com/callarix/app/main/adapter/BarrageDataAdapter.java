/*
 * Turns protobuf Questions into one flat list of rows for a barrage view: each question is
 * followed directly by one row per answer. For example, question A with answers A1 and A2, then
 * question B with none, gives rows A, A1, A2, B. Every row keeps a reference to its parent
 * Question, so an answer row can be traced back to its question. The create factory builds the
 * first list. The addData and insertData methods extend it in the same flattened order and then
 * notify the list so it redraws.
 */
package com.callarix.app.main.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.imageview.CircleImageView;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹幕adapter
 */
public class BarrageDataAdapter extends BaseAdapter {

    /**
     * This is the caller's list itself, not a copy, so the adapter and the caller both change the
     * same rows.
     */
    private List<BarrageData> datas;

    private LayoutInflater mInflater;

    public static class BarrageData {
        public String content;
        public String headUrl;
        /**
         * For an answer row this is the question the answer belongs to, not the answer.
         */
        public SollanorProto.Question question;
    }

    public BarrageDataAdapter(Context context,  List<BarrageData> datas ){
        this.datas = datas;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns null, not an empty adapter, when the list is null or empty. Callers must check for
     * null before using the result.
     */
    public static BarrageDataAdapter create(Context context, List<SollanorProto.Question> questions) {
        if(questions != null && questions.size() != 0) {
            List<BarrageData> datas = new ArrayList<BarrageData>();

            int size = questions.size();
            for (int i = 0; i < size; i++) {
                SollanorProto.Question q = questions.get(i);
                BarrageData data = new BarrageData();
                data.content = q.getContent();
                data.headUrl = q.getHeadpicUrl();
                data.question = q;
                datas.add(data);

                if (q.getAnswersCount() > 0) {
                    int answerCount = q.getAnswersCount();
                    for (int j = 0; j < answerCount; j++) {
                        SollanorProto.QuestionAnswer qa = q.getAnswers(j);
                        BarrageData adata = new BarrageData();
                        adata.content = qa.getContent();
                        adata.headUrl = qa.getHeadpicUrl();
                        adata.question = q;
                        datas.add(adata);
                    }
                }

            }

            return new BarrageDataAdapter(context, datas);
        }

        return null;

    }

    /**
     * Empties the rows without calling notifyDataSetChanged, so the view changes only when a later
     * add or insert notifies.
     */
    public void clear() {
        if(this.datas != null) {
            this.datas.clear();
        }
    }

    public void addData(SollanorProto.Question q) {
        addDataInternal(q);
        this.notifyDataSetChanged();
    }

    public void insertData(int pos, SollanorProto.Question q) {
        addDataInternal(pos, q);
        this.notifyDataSetChanged();
    }

    /**
     * Appends the question row, then its answer rows in answer order.
     */
    private void addDataInternal(SollanorProto.Question q) {
        {
            BarrageData data = new BarrageData();
            data.content = q.getContent();
            data.headUrl = q.getHeadpicUrl();
            data.question = q;
            datas.add(data);

            if (q.getAnswersCount() > 0) {
                int answerCount = q.getAnswersCount();
                for (int j = 0; j < answerCount; j++) {
                    SollanorProto.QuestionAnswer qa = q.getAnswers(j);
                    BarrageData adata = new BarrageData();
                    adata.content = qa.getContent();
                    adata.headUrl = qa.getHeadpicUrl();
                    adata.question = q;
                    datas.add(adata);
                }
            }

        }
    }

    /**
     * Inserts at pos and moves pos forward after each row, so the block stays contiguous. For
     * example, pos 3 with two answers puts the question at 3 and the answers at 4 and 5, pushing
     * earlier rows from index 3 down by three. ArrayList.add throws if pos is greater than the
     * current size.
     */
    private void addDataInternal(int pos, SollanorProto.Question q) {
        {
            BarrageData data = new BarrageData();
            data.content = q.getContent();
            data.headUrl = q.getHeadpicUrl();
            data.question = q;
            datas.add(pos++, data);

            if (q.getAnswersCount() > 0) {
                int answerCount = q.getAnswersCount();
                for (int j = 0; j < answerCount; j++) {
                    SollanorProto.QuestionAnswer qa = q.getAnswers(j);
                    BarrageData adata = new BarrageData();
                    adata.content = qa.getContent();
                    adata.headUrl = qa.getHeadpicUrl();
                    adata.question = q;
                    datas.add(pos++, adata);
                }
            }

        }
    }

    /**
     * A null list is ignored. All questions are appended first, and the list is notified only
     * once, after the loop.
     */
    public void addData(List<SollanorProto.Question> questions) {
        if(questions != null) {
            for (int i = 0; i < questions.size(); i++) {
                addDataInternal(questions.get(i));

            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return datas==null?0:datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.barrage_item_view, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.label = (TextView) convertView.findViewById(R.id.label);
            holder.head = (CircleImageView) convertView.findViewById(R.id.head);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        BarrageData data = datas.get(position);
        holder.label.setText(data.content);
        // The head URL is converted the same way as author portraits before it is parsed into a
        // Uri.
        holder.head.setImageURI(Uri.parse(PublicUtil.convertUrl(data.headUrl, true)));
        return convertView;
    }

    class ViewHolder {
        TextView label;
        CircleImageView head;
    }
}
