package com.jalrovex.sandeep.PlaneteSchool;

import android.os.Bundle;
import android.view.View;

/** The document screen: the homework screen without a heading. */
public class docDetails extends HomeworkDetail {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Document Details");
        findViewById(R.id.txtHeading).setVisibility(View.GONE);
    }
}
