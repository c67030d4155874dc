/*
 * Shows contact details passed in the launching intent's extras ("mobile", "site", "telegram") and
 * turns three rows into shortcuts: dialing the number, opening the site, and opening a Telegram
 * profile in a browser. Each value is appended to the label text already set in the layout.
 */
package ir.zenvodor.app.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.zenvodor.app.R;

public class AboutUsActivity extends Enhanced {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        final TextView txtMobile = findViewById(R.id.txtMobile);
        final TextView txtSite = findViewById(R.id.txtSite);
        final TextView txtTelegram = findViewById(R.id.txtTelegram);
        final Bundle bundle = getIntent().getExtras();
        // Without extras, the labels keep their layout text and no click listeners are attached,
        // so the rows do nothing. A missing key returns null, which string concatenation appends
        // as "null".
        if (bundle != null){
            String mobile = txtMobile.getText().toString();
            txtMobile.setText(mobile + bundle.getString("mobile"));
            String telegram = txtTelegram.getText().toString();
            txtTelegram.setText(telegram + bundle.getString("telegram"));
            String site = txtSite.getText().toString();
            txtSite.setText(site + bundle.getString("site"));
            ViewGroup btnMobile = findViewById(R.id.btnMobile);
            ViewGroup btnSite = findViewById(R.id.btnSite);
            ViewGroup btnTelegram = findViewById(R.id.btnTelegram);
            btnMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call.
                    intent.setData(Uri.parse("tel:"+bundle.getString("mobile")));
                    startActivity(intent);
                }
            });
            btnSite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "site" value is used as the whole URI with no prefix added, unlike the
                    // Telegram row below.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString("site")));
                    startActivity(browserIntent);
                }
            });
            btnTelegram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/"+bundle.getString("telegram")));
                    startActivity(browserIntent);
                }
            });
        }
    }
}
