/*
 * Shows the question list from TestController as a numbered, colour-coded RecyclerView. A tapped
 * row opens ItemDetailActivity, or, when the layout has a detail container, refreshes a two-tab
 * pager beside the list. In two-pane mode only, onCreate also builds the detail fragment, the
 * pager and tabs, a result-summary button and a banner ad. The pager is published through the
 * static ItemDetailActivity.mViewPager, which SectionsPagerAdapter's fragments read back to switch
 * tabs. TestController.setIndex is called before any detail view is built, so those views show the
 * tapped question.
 */
package com.dramebex.fe_lite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

/**
 * An activity representing a list of questions. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of items, which when touched,
 * lead to a {@link ItemDetailActivity} representing
 * item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 */
public class QuestionActivity extends AppCompatActivity {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;
    /**
     * Adapter for the question/explanation pager; it is created in onCreate and replaced on every
     * row tap in two-pane mode, and it stays null on handsets.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        View recyclerView = findViewById(R.id.item_list);
        // The list is built in both modes; row taps read mTwoPane, which is set further down, but
        // taps can only arrive after onCreate has returned.
        setupRecyclerView((RecyclerView) recyclerView);


        if (findViewById(R.id.item_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts.
            // If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;

            Bundle arguments = new Bundle();
            // The detail fragment gets item id 0 rather than a tapped position, because no row has
            // been tapped yet.
            arguments.putInt(ItemDetailFragment.ARG_ITEM_ID, 0);
            ItemDetailFragment fragment = new ItemDetailFragment();
            fragment.setArguments(arguments);

            FloatingActionButton fab = findViewById(R.id.fab2);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
                    dialog.setTitle("テスト結果");
                    // The summary is built from TestController at tap time, so it reflects the
                    // answers recorded up to that moment.
                    dialog.setMessage(TestController.getCurrentTestResultSummaryString());
                    dialog.show();
                }
            });

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, fragment)
                    .commit();

            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            // PlaceholderFragment.onClick reads this static field to jump back to the first tab,
            // so it must be assigned before any page can be clicked.
            ItemDetailActivity.mViewPager = findViewById(R.id.container);
            ItemDetailActivity.mViewPager.setAdapter(mSectionsPagerAdapter);
            TabLayout tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(ItemDetailActivity.mViewPager);

            //アドモブの表示
            AdView admob = findViewById(R.id.ad_view2);
            AdRequest adRequest = new AdRequest.Builder().build();
            admob.loadAd(adRequest);
        }

        // Clears the activity title only after the toolbar has already been given getTitle()
        // above.
        setTitle("");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigates to this activity's declared parent within the same task.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.setAdapter(new SimpleItemRecyclerViewAdapter(TestController.getQuestions()));
    }

    /**
     * Binds one row per question, coloured by the question's mark flag. It holds the array from
     * TestController.getQuestions() but takes its size from TestController.getQuestionNum(), so
     * the two must agree.
     */
    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        private TestLog[] mQuestions;

        SimpleItemRecyclerViewAdapter(TestLog[] items) {
            mQuestions = items;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The position is kept on the holder so the click listener uses the row it was bound
            // to; for example, position 2 shows 問3 and sets index 2.
            holder.mItem = position;
            String str = String.format(Locale.JAPAN, "問%d", position+1);
            holder.mContentView.setText(str);

            // Marked questions use the accent colour on both lines; every other row is set back to
            // black, because holders are recycled between rows.
            if ( mQuestions[position].mark ) {
                holder.mContentView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                holder.mSubContentView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            } else {
                holder.mContentView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                holder.mSubContentView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }

            // The sub-line shows the current answer and previous-test status only when
            // TestController enables the test log.
            if ( TestController.isShowTestLog() ) {
                String answer = mQuestions[position].getCurrentAnswerString() + "　";
                answer += mQuestions[position].getCurrentPreviousTestStatusString();
                holder.mSubContentView.setText(answer);
            }

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Two-pane: set the shared index, then install a fresh pager adapter so the
                    // tab fragments are created again and read the new index.
                    if ( mTwoPane ) {
                        TestController.setIndex(holder.mItem);
                        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                        ItemDetailActivity.mViewPager = findViewById(R.id.container);
                        ItemDetailActivity.mViewPager.setAdapter(mSectionsPagerAdapter);
                        TabLayout tabLayout = findViewById(R.id.tabs);
                        tabLayout.setupWithViewPager(ItemDetailActivity.mViewPager);
                    } else {
                        Context context = view.getContext();
                        Intent intent = new Intent(context, ItemDetailActivity.class);
                        intent.putExtra(ItemDetailFragment.ARG_ITEM_ID, holder.mItem);
                        // The index is set before startActivity, so the detail screen opens on the
                        // tapped question along with the intent extra.
                        TestController.setIndex(holder.mItem);
                        context.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return TestController.getQuestionNum();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final TextView mContentView;
            final TextView mSubContentView;
            int mItem;

            ViewHolder(View view) {
                super(view);
                mView = view;
                mContentView = view.findViewById(R.id.content);
                mSubContentView = view.findViewById(R.id.sub_content);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mContentView.getText() + "'";
            }
        }
    }
}
