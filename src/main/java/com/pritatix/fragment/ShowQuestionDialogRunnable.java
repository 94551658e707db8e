/*
 * Reopens the question dialog of the given SearchDelegate, using that fragment's arrayQuestions at
 * run time.
 */
package com.pritatix.fragment;

class ShowQuestionDialogRunnable implements Runnable
{
    private final SearchDelegate  fragment;

    ShowQuestionDialogRunnable(SearchDelegate f)
    {
       fragment = f;
    }

    @Override
    public void run() {
        fragment.showQuestionDialog(fragment.arrayQuestions);
    }
}
