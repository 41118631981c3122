/*
 * Sets up a static about screen. It applies asset fonts to six text views and turns the tail of
 * the subscribe text into a red, tappable link that opens a web page. Tapping the whole license
 * text opens the license page instead. All of this runs once in onCreate, and no state is shared
 * outside it.
 */
package com.brisatra.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends Activity {

    private TextView tvLicenseLink;
    private TextView tvSubscribeLink;
    private TextView tvAbout;
    private TextView tvPara1;
    private TextView tvPara2;
    private TextView tvPara3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        tvLicenseLink = (TextView) findViewById(R.id.tv_license);
        tvSubscribeLink = (TextView) findViewById(R.id.tv_subscribe);

        tvAbout = (TextView) findViewById(R.id.tv_about);
        tvPara1 = (TextView) findViewById(R.id.tv_para1);
        tvPara2 = (TextView) findViewById(R.id.tv_para2);
        tvPara3 = (TextView) findViewById(R.id.tv_para3);

        // Each call loads the font file from assets again. The heavy face goes to the heading and
        // the book face to the other five views.
        tvAbout.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Avenir_Heavy.ttf"));
        tvPara1.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Avenir_Book.ttf"));
        tvPara2.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Avenir_Book.ttf"));
        tvPara3.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Avenir_Book.ttf"));
        tvLicenseLink.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Avenir_Book.ttf"));
        tvSubscribeLink.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Avenir_Book.ttf"));

        String subscribelink = tvSubscribeLink.getText().toString();
        // The layout text must contain this substring, because indexOf returns -1 otherwise and
        // setSpan below rejects a negative start.
        int startIndex = subscribelink.indexOf("maker.example");
        // LinkMovementMethod is what routes touches to the ClickableSpan; without it onClick never
        // fires.
        tvSubscribeLink.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting the text again with a SPANNABLE buffer makes getText return a Spannable, which
        // the cast on the next line relies on.
        tvSubscribeLink.setText(subscribelink, TextView.BufferType.SPANNABLE);
        Spannable mySpannable = (Spannable)tvSubscribeLink.getText();
        ClickableSpan myClickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                //link tapped
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://maker.example/subscribe"));
                startActivity(i);
            }
        };
        // The span runs from the match to the end of the text. For example, with "Visit
        // maker.example" it covers indices 6 to 19, so anything after the substring is clickable
        // too.
        mySpannable.setSpan(myClickableSpan, startIndex, subscribelink.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A colour span over the same range makes the clickable part look like a link.
        mySpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red_controls_text)), startIndex, subscribelink.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Unlike the subscribe link, the whole license view is the click target, so no span is
        // needed.
        tvLicenseLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.apache.org/licenses/LICENSE-2.0"));
                startActivity(i);
            }
        });
    }
}
