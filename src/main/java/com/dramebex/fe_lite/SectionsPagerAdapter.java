/*
 * Supplies the two tabs of the question pager: a question page with four answer buttons and an
 * explanation page, each built by PlaceholderFragment from its 1-based section number. Every
 * control on both pages goes to one onClick, which changes TestController state and then calls
 * update_controls. update_controls redraws every page control it can find from the current
 * question. It also runs once for each freshly inflated page, searching only that page, so each
 * control is null-checked and skipped when absent. Next or back on the explanation tab also
 * returns the static ItemDetailActivity.mViewPager to the question tab.
 */
package com.dramebex.fe_lite;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A [FragmentStatePagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    SectionsPagerAdapter(FragmentManager fm) {
        // With this behaviour only the visible page's fragment is resumed; the other stays at most
        // started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        // Return a PlaceholderFragment (defined as a static inner class below).
        return PlaceholderFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        // Show 2 total pages.
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles match getCount: position 0 is the question tab and 1 the explanation tab; any
        // other position gets null.
        switch (position) {
            case 0:
                return "問題";
            case 1:
                return "解説";
        }
        return null;
    }

    /**
     * Must be created through newInstance, because onCreateView reads the section number from the
     * arguments without checking that they exist.
     */
    public static class PlaceholderFragment extends Fragment implements View.OnClickListener {

        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View rootView;
            Button nextButton;
            Button backButton;
            CheckBox markCheckBox;
            int section = getArguments().getInt(ARG_SECTION_NUMBER);

            Button button1;
            Button button2;
            Button button3;
            Button button4;

            // The layout is chosen by section alone: 1 inflates item_detail1 and any other number
            // item_detail2, but only sections 1 and 2 get listeners below.
            if ( section==1 ) {
                rootView = inflater.inflate(R.layout.item_detail1, container, false);
            } else {
                rootView = inflater.inflate(R.layout.item_detail2, container, false);
            }

            switch ( section ) {
                case 1:
                    button1 = rootView.findViewById(R.id.button1);
                    button2 = rootView.findViewById(R.id.button2);
                    button3 = rootView.findViewById(R.id.button3);
                    button4 = rootView.findViewById(R.id.button4);
                    nextButton = rootView.findViewById(R.id.next_button1);
                    backButton = rootView.findViewById(R.id.back_button1);
                    markCheckBox = rootView.findViewById(R.id.markCheckBox1);

                    button1.setOnClickListener(this);
                    button2.setOnClickListener(this);
                    button3.setOnClickListener(this);
                    button4.setOnClickListener(this);
                    nextButton.setOnClickListener(this);
                    backButton.setOnClickListener(this);
                    markCheckBox.setOnClickListener(this);
                    break;
                case 2:
                    nextButton = rootView.findViewById(R.id.next_button2);
                    backButton = rootView.findViewById(R.id.back_button2);
                    markCheckBox = rootView.findViewById(R.id.markCheckBox2);

                    nextButton.setOnClickListener(this);
                    backButton.setOnClickListener(this);
                    markCheckBox.setOnClickListener(this);
                    break;
            }

            // A null activity makes update_controls search only this new rootView, which is not
            // attached to the activity yet; answer -1 records nothing.
            update_controls(-1, null, rootView);

            return rootView;
        }

        @Override
        public void onClick(View view) {
            // Stays -1 unless one of the four answer buttons was hit, so navigation and mark
            // clicks never record an answer.
            int answer = -1;

            switch ( view.getId() ) {
                case R.id.button1:
                    answer = 1;
                    break;
                case R.id.button2:
                    answer = 2;
                    break;
                case R.id.button3:
                    answer = 3;
                    break;
                case R.id.button4:
                    answer = 4;
                    break;
                case R.id.next_button1:
                case R.id.next_button2:
                    // Moves the current question before the status text and controls are refreshed
                    // below, so they show the new question.
                    TestController.next();
                    break;
                case R.id.back_button1:
                case R.id.back_button2:
                    TestController.back();
                    break;
                case R.id.markCheckBox1:
                    // The checkbox has already toggled when its click listener runs, so isChecked
                    // gives the new state to store; it is skipped if it is not found in the
                    // activity.
                    CheckBox markCheckBox = getActivity().findViewById(R.id.markCheckBox1);
                    if ( markCheckBox !=null ) {
                        TestController.setMarkedDB(markCheckBox.isChecked());
                    }
                    break;
                case R.id.markCheckBox2:
                    markCheckBox = getActivity().findViewById(R.id.markCheckBox2);
                    if ( markCheckBox !=null ) {
                        TestController.setMarkedDB(markCheckBox.isChecked());
                    }
                    break;
            }

            // These status views are looked up in the whole activity, so a click on either page
            // updates the question page's status lines when that page is present.
            TextView textView1 = getActivity().findViewById(R.id.statusTextView1);
            TextView textView2 = getActivity().findViewById(R.id.statusTextView2);
            if ( textView1!=null ) {
                textView1.setText(TestController.getCurrentTestLogStatusString());
            }
            if ( textView2!=null ) {
                textView2.setText(TestController.getCurrentPreviousTestStatusString());
            }

            // The activity is passed here, so the controls of both pages that are attached to it
            // are refreshed together.
            update_controls(answer, getActivity(), null);

            // Next or back on the explanation tab switches the shared pager to tab 0, so the new
            // question is shown first; ItemDetailActivity.mViewPager must already be set.
            if (view.getId()==R.id.next_button2 || view.getId()==R.id.back_button2) {
                ItemDetailActivity.mViewPager.setCurrentItem(0);
            }

            // Any navigation clears the result line, so the previous question's verdict does not
            // stay on the new one.
            if (view.getId()==R.id.next_button1 || view.getId()==R.id.back_button1
                    || view.getId()==R.id.next_button2 || view.getId()==R.id.back_button2) {
                TextView resultTextView = getActivity().findViewById(R.id.resultTextView);
                if ( resultTextView!=null ) {
                    resultTextView.setText("");
                }
            }
        }

        /**
         * Looks up both pages' controls under the activity if it is non-null, else under rootView.
         * A page that isn't found leaves all its fields null, and they are skipped.
         */
        private void update_controls(int answer, Activity activity, View rootView) {
            View fragment1;
            View fragment2;

            if(activity!=null){
                fragment1 = activity.findViewById(R.id.item_detail1);
                fragment2 = activity.findViewById(R.id.item_detail2);
            }else{
                fragment1 = rootView.findViewById(R.id.item_detail1);
                fragment2 = rootView.findViewById(R.id.item_detail2);
            }

            WebView webView1 = null;
            TextView result = null;
            TextView status1 = null;
            TextView status2 = null;
            Button nextButton1 = null;
            Button backButton1 = null;
            CheckBox markCheckBox1 = null;

            if ( fragment1!=null ) {
                // Fragmentを取ってくる。
                webView1 = fragment1.findViewById(R.id.webView1);
                status1 = fragment1.findViewById(R.id.statusTextView1);
                status2 = fragment1.findViewById(R.id.statusTextView2);
                nextButton1 = fragment1.findViewById(R.id.next_button1);
                backButton1 = fragment1.findViewById(R.id.back_button1);
                markCheckBox1 = fragment1.findViewById(R.id.markCheckBox1);
                result = fragment1.findViewById(R.id.resultTextView);
            }

            WebView webView2 = null;
            TextView status3 = null;
            TextView status4 = null;
            Button nextButton2 = null;
            Button backButton2 = null;
            CheckBox markCheckBox2 = null;

            if ( fragment2!=null ) {
                // Fragmentを取ってくる。
                webView2 = fragment2.findViewById(R.id.webView2);
                status3 = fragment2.findViewById(R.id.statusTextView3);
                status4 = fragment2.findViewById(R.id.statusTextView4);
                nextButton2 = fragment2.findViewById(R.id.next_button2);
                backButton2 = fragment2.findViewById(R.id.back_button2);
                markCheckBox2 = fragment2.findViewById(R.id.markCheckBox2);
            }

            // Only answers 1 to 4 are positive; the answer is stored before the reads below, so
            // the result text and the list row already include it.
            if ( answer>0 ) {
                TestController.setCurrentAnswer(answer);
                if(result!=null){
                    result.setText(TestController.getAnswerFullString());
                }
            }
            // Both web views reload on every call, including mark clicks, since their URLs come
            // from the current index.
            if ( webView1!=null ) {
                webView1.loadUrl(TestController.getQuestionPath());
            }
            if ( webView2!=null ) {
                webView2.loadUrl(TestController.getAnswerPath());
            }
            if ( status1!=null ) {
                status1.setText(TestController.getCurrentTestLogStatusString());
            }
            if ( status2!=null ) {
                status2.setText(TestController.getCurrentPreviousTestStatusString());
            }
            // On both pages, back is disabled on the first question and next on the last.
            if ( backButton1!=null ) {
                backButton1.setEnabled(!TestController.isFirst());
            }
            if ( nextButton1!=null ) {
                nextButton1.setEnabled(!TestController.isLast());
            }
            if ( markCheckBox1!=null ) {
                markCheckBox1.setChecked(TestController.getCurrentMark());
            }
            if ( markCheckBox2!=null ) {
                markCheckBox2.setChecked(TestController.getCurrentMark());
            }
            if ( status3!=null ) {
                status3.setText(TestController.getCurrentTestLogStatusString());
            }
            if ( status4!=null ) {
                status4.setText(TestController.getCurrentPreviousTestStatusString());
            }
            if ( backButton2!=null ) {
                backButton2.setEnabled(!TestController.isFirst());
            }
            if ( nextButton2!=null ) {
                nextButton2.setEnabled(!TestController.isLast());
            }

            RecyclerView recyclerView;
            if(activity!=null) {
                recyclerView = activity.findViewById(R.id.item_list);
            }else{
                recyclerView = rootView.findViewById(R.id.item_list);
            }
            if (recyclerView != null) {
                // Re-binds only the current question's list row so its answer text and mark colour
                // update; nothing happens when no list is found.
                recyclerView.getAdapter().notifyItemChanged(TestController.getIndex());
            }
        }
    }
}
