/*
 * Lets the user pick interest labels from three grids and saves the picks. Interests are requested
 * by a background task, and the response callback turns the first three interest types into label
 * lists, one per grid, and then redraws the grids. Each label keeps its own selected flag, which
 * its button toggles. The start button writes the selected labels to DatabaseInterestLabel, tells
 * the host activity when it is FragmentActivityMyLove, and then goes back.
 */
package com.dallazo.fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.dallazo.R;
import com.dallazo.activity.FragmentActivityMyLove;
import com.dallazo.asynctask.GetInterestsTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.database.DatabaseInterestLabel;
import com.dallazo.model.ModelInterestLabel;
import com.dallazo.model.ModelInterestType;
import com.dallazo.model.ModelInterests;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注Fragment, 关注主播、分类、书本。
 */
public class FragmentFollow extends FragmentBase
{

    private Button btnStart;// 开始按钮

    private GridView gvAnchor;// 主播的gridView

    private GridView gvCategory;// 分类的gridView

    private GridView gvBook;// 书本的gridView

    private GetInterestsTask mGetInterestsTask;

    /**
     * The three lists feed the grids in order: list 1 feeds gvAnchor, list 2 gvCategory and list 3
     * gvBook. Each adapter holds its list instance, so the lists are filled in place.
     */
    private List<ModelInterestLabel> mInterestLabel1;

    private List<ModelInterestLabel> mInterestLabel2;

    private List<ModelInterestLabel> mInterestLabel3;

    private FollowAdapter mAdapter1;

    private FollowAdapter mAdapter2;

    private FollowAdapter mAdapter3;

    /**
     * Reads response indexes 0 to 2, so it expects at least three interest types, and any type
     * after the third is ignored. Each interest becomes a label that also carries its type's id
     * and name, and is appended to the matching list.
     */
    private OnRequestResponse<List<ModelInterestType>> mOnRequestResponse = new OnRequestResponse<List<ModelInterestType>>()
    {
        @Override
        public void responseSuccess(List<ModelInterestType> interestTyleList)
        {
            ModelInterestType type1 = interestTyleList.get(0);
            for (ModelInterests interest : type1.getInterests())
            {
                ModelInterestLabel label = new ModelInterestLabel();
                label.setInterestId(interest.getId());
                label.setInterestName(interest.getInterestingName());
                label.setInterestTypeId(type1.getId());
                label.setInterestTypeName(type1.getName());
                mInterestLabel1.add(label);
            }

            ModelInterestType type2 = interestTyleList.get(1);
            for (ModelInterests interest : type2.getInterests())
            {
                ModelInterestLabel label = new ModelInterestLabel();
                label.setInterestId(interest.getId());
                label.setInterestName(interest.getInterestingName());
                label.setInterestTypeId(type2.getId());
                label.setInterestTypeName(type2.getName());
                mInterestLabel2.add(label);
            }

            ModelInterestType type3 = interestTyleList.get(2);
            for (ModelInterests interest : type3.getInterests())
            {
                ModelInterestLabel label = new ModelInterestLabel();
                label.setInterestId(interest.getId());
                label.setInterestName(interest.getInterestingName());
                label.setInterestTypeId(type3.getId());
                label.setInterestTypeName(type3.getName());
                mInterestLabel3.add(label);
            }
            mAdapter1.notifyDataSetChanged();
            mAdapter2.notifyDataSetChanged();
            mAdapter3.notifyDataSetChanged();

        }

        // A failed request does nothing, so the grids stay empty and saving stores no labels.
        @Override
        public void responseFailure(Exception exception)
        {
        }
    };

    private DatabaseInterestLabel mDatabaseInterestLabel;

    @Override
    protected int getMainLayoutResId()
    {
        return R.layout.activity_follow;
    }

    @Override
    protected void initValues()
    {
        // Lists and adapters are made before any view exists, so the response callback always has
        // targets to fill.
        mInterestLabel1 = new ArrayList<ModelInterestLabel>();
        mInterestLabel2 = new ArrayList<ModelInterestLabel>();
        mInterestLabel3 = new ArrayList<ModelInterestLabel>();
        mAdapter1 = new FollowAdapter(mInterestLabel1);
        mAdapter2 = new FollowAdapter(mInterestLabel2);
        mAdapter3 = new FollowAdapter(mInterestLabel3);
    }

    @Override
    protected void initViews()
    {
        gvAnchor = (GridView) mLayout.findViewById(R.id.gvAnchor);
        gvCategory = (GridView) mLayout.findViewById(R.id.gvCategory);
        gvBook = (GridView) mLayout.findViewById(R.id.gvBook);
        btnStart = (Button) mLayout.findViewById(R.id.btnStart);
    }

    @Override
    protected void setValuesForViews()
    {
        tvTitle.setText("个人喜好");
        btnBack.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners()
    {
        btnStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saving comes first, so the selected labels are already written when the host
                // activity's listener runs.
                saveSelect();
                if (mActivity instanceof FragmentActivityMyLove)
                {
                    ((FragmentActivityMyLove) mActivity).getOnSelectedLoveLabelListener()
                                                        .onSelected();
                }
                // Leaves the page through the back button's own handler.
                btnBack.performClick();
            }
        });
    }

    @Override
    protected void setAdapters()
    {
        gvAnchor.setAdapter(mAdapter1);
        gvCategory.setAdapter(mAdapter2);
        gvBook.setAdapter(mAdapter3);
    }

    @Override
    protected void initOver()
    {
        doGetInterestList();
    }

    private void saveSelect()
    {
        // A new database helper is made on each save.
        mDatabaseInterestLabel = new DatabaseInterestLabel(mActivity);
        // The delete runs before any insert; then only labels whose selected flag is 1 are
        // inserted, in grid order.
        mDatabaseInterestLabel.DeleteInterestLabel("");
        for (ModelInterestLabel label : mInterestLabel1)
        {
            if (label.getSelected() == 1)
            {
                mDatabaseInterestLabel.InsertInterestLabel(label);
            }
        }
        for (ModelInterestLabel label : mInterestLabel2)
        {
            if (label.getSelected() == 1)
            {
                mDatabaseInterestLabel.InsertInterestLabel(label);
            }
        }
        for (ModelInterestLabel label : mInterestLabel3)
        {
            if (label.getSelected() == 1)
            {
                mDatabaseInterestLabel.InsertInterestLabel(label);
            }
        }
    }

    private void doGetInterestList()
    {
        // Any earlier task is cancelled before the new one replaces it in the field.
        if (mGetInterestsTask != null)
        {
            mGetInterestsTask.cancel(true);
        }
        mGetInterestsTask = new GetInterestsTask(mActivity);
        mGetInterestsTask.setRequestResponse(mOnRequestResponse);
        // executeOnExecutor exists from API 11 on; there the task runs on the thread pool, and
        // older versions fall back to execute().
        if (Build.VERSION.SDK_INT > 10)
        {
            mGetInterestsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            mGetInterestsTask.execute();
        }
    }

    private class FollowAdapter extends BaseAdapter
    {
        /**
         * Shares the fragment's list instance, so labels appended by the response show after
         * notifyDataSetChanged.
         */
        private List<ModelInterestLabel> itemList;

        public FollowAdapter(List<ModelInterestLabel> itemList)
        {
            this.itemList = itemList;
        }

        @Override
        public int getCount()
        {
            return itemList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // New rows are inflated once and keep their button in a ViewHolder tag; reused rows
            // take the holder back from that tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity)
                                            .inflate(R.layout.follow_item, null);
                holder.button = (Button) convertView.findViewById(R.id.btnFollowItem);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Final so the click listener can change this row's label; a listener is set on every
            // call because a reused button may now show a different label.
            final ModelInterestLabel label = itemList.get(position);
            holder.button.setText(label.getInterestName());

            holder.button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The button's tag is "true" or "false" and mirrors label.getSelected(); a
                    // click flips the tag, the selected look and the flag to 1 or 0 together.
                    if (((String) v.getTag()).equals("false"))
                    {
                        v.setSelected(true);
                        v.setTag("true");
                        label.setSelected(1);
                    }
                    else
                    {
                        v.setSelected(false);
                        v.setTag("false");
                        label.setSelected(0);
                    }
                }
            });

            // The view state is restored from the label, because a reused button may still carry
            // the tag and look of another label.
            if (label.getSelected() == 1)
            {
                holder.button.setTag("true");
                holder.button.setSelected(true);
            }
            else
            {
                holder.button.setTag("false");
                holder.button.setSelected(false);
            }
            return convertView;
        }

        public class ViewHolder
        {
            public Button button;
        }
    }

}
