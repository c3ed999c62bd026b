/*
 * Fills article list rows from Question items, using a title line and a byline made from the
 * author's name and creation time; the holder caches the two views that bindView writes into.
 */
package com.valnerio.helpdesk.otherui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.Question;

public class ArticleListAdatper extends BaseListAdapter<Question> {

    public ArticleListAdatper(Context context) {
        super(context);
    }

    @Override
    protected AbstractViewHolder getViewHolder(View vl) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvTitle = (TextView)vl.findViewById(R.id.tv_article_title);
        holder.mTvAuthor = (TextView)vl.findViewById(R.id.tv_article_author);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder viewHolder, Question data, int position) {
        ItemViewHolder holder = (ItemViewHolder)viewHolder;
        holder.mTvTitle.setText(data.title);
        // Requires data.author to be non-null. For author name A and createdAt T, the text is "A
        // 发表于T".
        String auth = String.format("%1$s 发表于%2$s", data.author.name, data.createdAt);
        holder.mTvAuthor.setText(auth);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_article;
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvTitle;

        TextView mTvAuthor;
    }
}
