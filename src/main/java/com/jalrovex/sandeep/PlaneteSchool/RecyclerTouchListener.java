/*
 * Declares a RecyclerView item-touch listener type that adds no members of its own.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.support.v7.widget.RecyclerView;

public interface RecyclerTouchListener extends RecyclerView.OnItemTouchListener {  }
