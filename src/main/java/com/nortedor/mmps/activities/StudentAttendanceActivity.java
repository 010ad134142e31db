/*
 * Steps through three attendance images on one screen. Each Next tap swaps the background drawable
 * of rlLayout and advances stage, and the back icon closes the activity.
 */
package com.nortedor.mmps.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortedor.mmps.R;

public class StudentAttendanceActivity extends AppCompatActivity{


    private RelativeLayout layout;
    private Button nextButton;
    private ImageView backIcon;


    /**
     * Starts at 1 while the layout's own background shows. Taps then set subject, month and all,
     * and the third tap resets stage to 1, so the next tap shows subject again.
     */
    int stage =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_tracking);

        layout = (RelativeLayout)findViewById(R.id.rlLayout);
        nextButton = (Button)findViewById(R.id.btnNext);
        backIcon = (ImageView)findViewById(R.id.ivBack);


        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // stage only ever holds 1, 2 or 3, so exactly one branch runs per tap.
                if(stage ==1){

                    layout.setBackgroundResource(R.drawable.subject_attendance);
                    stage =2;
                }else if(stage ==2){

                    layout.setBackgroundResource(R.drawable.month_attendance);
                    stage =3;
                }else if(stage ==3){

                    stage =1;
                    layout.setBackgroundResource(R.drawable.all_attendance);
                }
            }
        });
    }
}
