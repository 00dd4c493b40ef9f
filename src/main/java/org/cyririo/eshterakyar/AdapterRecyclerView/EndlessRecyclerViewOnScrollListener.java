package org.cyririo.eshterakyar.AdapterRecyclerView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once per page when the list nears its end. It requires a LinearLayoutManager,
 * because the cast below fails otherwise.
 */
public abstract class EndlessRecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {

    //Data member
    private int mPreviousTotal = 0; //holds total item number in recycler
    /**
     * Starts true so the first callback only records the initial item count.
     */
    private boolean mLoading = true;


    //--------------------------------------------------------------------------------------------------------------

    //Abstract function for loading more data
    //each class that extends this class overrides onLoadMore to load more items in recycler
    public abstract void onLoadMore();


    //this function triggers every time user scrolls the recycler
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount() ;  //number of items in list that are now visible on screen
        int totalItemCount = recyclerView.getLayoutManager().getItemCount();  //number of all items in list
        int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition(); //position of first visible item in list


        //checking triggerings on scroll listener
        if (mLoading) {
            // Loading ends only when the count grows. A page that adds no items keeps mLoading
            // true, so onLoadMore is never called again.
            if (totalItemCount > mPreviousTotal) {
                mLoading = false;
                mPreviousTotal = totalItemCount; //holding to compare in next scroll
            }
        }

        if (!mLoading) {
            int visibleThreshold=7;     //a certain scroll approximation to call more items

            // Example: with 40 items, 8 children on screen and a threshold of 7, this fires once
            // the first visible position reaches 25.
            if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                onLoadMore();   //recall unit that loads next page of data
                mLoading = true;
            }
        }
    }
}
