/*
 * Serves as the main menu: buttons open other screens or show fetched text, and a right-side
 * drawer shows the username and account balance and leads to further screens. onCreate builds the
 * drawer and then calls getInformation, whose reply fills the contact, introduction and merchant
 * fields that the button handlers pass on, and may prompt for an update. onResume refreshes drawer
 * items 4 and 5, so the balance is fetched again each time the activity returns to the foreground.
 * The drawer field is written only by iniDrawer, and the click handlers, onResume and
 * onBackPressed all rely on it being set.
 */
package ir.zenvodor.app.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import ir.zenvodor.app.Listener.GetString;
import ir.zenvodor.app.My_Library.Common;
import ir.zenvodor.app.My_Library.Config;
import ir.zenvodor.app.My_Library.G;
import ir.zenvodor.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends Enhanced {

    private Drawer drawer;
    /**
     * Filled by getInformation's reply; until that succeeds they stay null, and the buttons that
     * use them pass or show null.
     */
    private String mobile, telegram, site, ZpMerchantID, introduction;
    ViewGroup btnCreate, btnState, btnIntroduction, btnAbout, btnExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);
        changeToRTL("fa");
        /*************************
         *   Ini Views
         * ***********************/
        ImageView imgDrawer = findViewById(R.id.imgDrawer);

        btnCreate = findViewById(R.id.btn_create);
        btnState = findViewById(R.id.btnState);
        btnIntroduction = findViewById(R.id.btn_introduction);
        btnAbout = findViewById(R.id.btn_about);
        btnExit = findViewById(R.id.btnExit);
        /*************************
         *   Listener
         * ***********************/
        imgDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the drawer only when it is closed; a tap while it is open does nothing.
                if (drawer.isDrawerOpen() == false) {
                    drawer.openDrawer();
                }
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity = new Intent(G.currentActivity, ZarinPalActivity.class);
                // Carries the merchant id from the last successful getInformation reply, or null
                // before one.
                activity.putExtra("ZpMerchantID", ZpMerchantID);
                G.currentActivity.startActivity(activity);
            }
        });
        btnState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G.currentActivity.startActivity(new Intent(G.currentActivity, StateActivity.class));
            }
        });

        btnIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(G.currentActivity)
                        .setTitle("معرفی")
                        .setMessage(introduction)
                        .setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the three contact strings as extras under their own field names.
                Intent activity = new Intent(G.currentActivity, AboutUsActivity.class);
                activity.putExtra("mobile", mobile);
                activity.putExtra("telegram", telegram);
                activity.putExtra("site", site);
                G.currentActivity.startActivity(activity);
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity held in G.currentActivity, not by calling finish() on this
                // one directly.
                G.currentActivity.finish();
            }
        });

        // iniDrawer must run here, because Android calls onResume after onCreate and onResume
        // writes to the drawer at once.
        iniDrawer();
        getInformation(this);
    }

    /**
     * Fetches the app information while a non-cancelable progress dialog blocks the screen. A
     * reply with all keys fills the fields. A missing key or a failed request shows a
     * non-cancelable dialog whose only button calls getInformation again, so the user retries
     * until it works.
     */
    private void getInformation(final AppCompatActivity activity) {
        final ProgressDialog progressdialog = new ProgressDialog(activity);
        progressdialog.setMessage("درحال دریافت اطلاعات...");
        progressdialog.setCancelable(false);
        progressdialog.show();
        getDataFromWeb(Config.getInformation, "get_information", Request.Method.GET, null, new GetString() {
            @Override
            public void onSuccess(String data) {

                Log.i("LOG", "Get Information : " + data);

                try {
                    // Dismissed before parsing, so the catch branch never shows its dialog on top
                    // of the progress dialog.
                    progressdialog.dismiss();
                    JSONObject jsonObject = new JSONObject(data);

                    // Also saved through Common.saveSetting. The fields are assigned in order, so
                    // a key missing further down still leaves the earlier ones set.
                    ZpMerchantID = jsonObject.getString("ZpMerchantID");
                    Common.saveSetting("ZpMerchantID", ZpMerchantID);

                    mobile = jsonObject.getString("mobile");
                    telegram = jsonObject.getString("telegram");
                    site = jsonObject.getString("site");
                    introduction = jsonObject.getString("introduction");

                    final String link;
                    JSONObject update = jsonObject.getJSONObject("update");
                    link = update.getString("link");

                    // The value the server version is compared with: an update.getInt("version")
                    // of 5 exceeds 4 and shows the prompt, while 4 or lower shows nothing.
                    // org.json's getInt also accepts a numeric string such as "5".
                    int version = 4;

                    Log.i("TAG", "Version : " + version + " - Net Version : " + update.getString("version"));

                    if (update.getInt("version") > version) {

                        // The prompt cannot be cancelled, and its one button opens the link
                        // through ACTION_VIEW, handing the URL to whichever app handles it.
                        new AlertDialog.Builder(activity)
                                .setTitle("آپدیت")
                                .setCancelable(false)
                                .setMessage("نسخه جدید برنامه موجود است برای آپدیت روی لینک دانلود کلیک کنید")
                                .setPositiveButton("لینک دانلود", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                        startActivity(browserIntent);
                                    }
                                })
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    new AlertDialog.Builder(activity)
                            .setTitle("خطا")
                            .setCancelable(false)
                            .setMessage("دریافت اطلاعات ناموفق بود لطفا مجدد تلاش کنید")
                            .setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Each retry builds its own progress dialog and request
                                    // through a fresh getInformation call.
                                    getInformation(activity);
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onFail(String errorBody) {

                Log.i("LOG", "Error To Get Information");

                progressdialog.dismiss();

                new AlertDialog.Builder(activity)
                        .setTitle("خطا")
                        .setCancelable(false)
                        .setMessage("دریافت اطلاعات ناموفق بود لطفا مجدد تلاش کنید")
                        .setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                getInformation(activity);
                            }
                        })
                        .show();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Item 4 shows the stored username, and item 5 shows a placeholder until the balance reply
        // replaces it.
        drawer.updateName(4, new StringHolder("نام کاربری : " + Common.getUsername()));
        drawer.updateName(5, new StringHolder("در حال دریافت..."));

        Map<String, String> params = new HashMap<String, String>();
        // String concatenation turns a null from Common into the text "null" instead of failing
        // here.
        params.put("username", "" + Common.getUsername());
        params.put("sid", "" + Common.getSid());

        getDataFromWeb(Config.getCoinUrl, "get_coins", Request.Method.POST, params, new GetString() {
            @Override
            public void onSuccess(String data) {

                Log.i("LOG", "Get coin : " + data);
                try {

                    JSONObject jsonObject = new JSONObject(data);

                    String result = jsonObject.getString("result");
                    // msg is not used afterwards but is still required: a reply without it throws
                    // before the switch and keeps the placeholder.
                    String msg = jsonObject.getString("msg");
                    // A "fail" result leaves the placeholder in item 5; any other result must
                    // carry data.charge, which is formatted with Common.getPriceFormat and shown
                    // as the balance.
                    switch (result) {
                        case "fail": {
                            break;
                        }
                        default: {
                            JSONObject userObject = jsonObject.getJSONObject("data");
                            String credit = userObject.getString("charge");

                            drawer.updateName(5, new StringHolder("اعتبار : " + Common.getPriceFormat(credit) + " تومان "));
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String errorBody) {

                // A failed request is only logged, so item 5 keeps its placeholder text.
                Log.i("LOG", "Error to get coin");

            }
        });

    }

    /**
     * Builds the drawer with items identified 1 to 7. The click listener switches on these
     * identifiers and onResume rewrites items 4 and 5 by the same numbers, so an identifier change
     * must be made in all three places.
     */
    private void iniDrawer() {
        final SecondaryDrawerItem orders = new SecondaryDrawerItem().withIdentifier(1).withName(R.string.drawer_item_orders).withIcon(R.drawable.ic_order_black_24dp).withSelectedTextColor(Color.parseColor("#222222"));
        final SecondaryDrawerItem transaction = new SecondaryDrawerItem().withIdentifier(2).withName(R.string.drawer_item_transaction).withIcon(R.drawable.ic_transaction_black_24dp).withSelectedTextColor(Color.parseColor("#222222"));
        final SecondaryDrawerItem exit = new SecondaryDrawerItem().withIdentifier(3).withName(R.string.drawer_item_exit).withIcon(R.drawable.ic_exit_black_24dp).withSelectedTextColor(Color.parseColor("#222222"));
        // Items 4 and 5 are not selectable and start with the orders string as their text, which
        // onResume overwrites.
        SecondaryDrawerItem username = new SecondaryDrawerItem().withIdentifier(4).withName(R.string.drawer_item_orders).withIcon(R.drawable.ic_username_black_24dp).withSelectable(false).withSelectedTextColor(Color.parseColor("#222222"));
        SecondaryDrawerItem coin = new SecondaryDrawerItem().withIdentifier(5).withName(R.string.drawer_item_orders).withIcon(R.drawable.ic_coin_black_24dp).withSelectable(false).withSelectedTextColor(Color.parseColor("#222222"));
        final SecondaryDrawerItem addCoin = new SecondaryDrawerItem().withIdentifier(6).withName(R.string.drawer_item_add_coin).withIcon(R.drawable.ic_add_coin_black_24dp).withSelectedTextColor(Color.parseColor("#222222"));
        final SecondaryDrawerItem setting = new SecondaryDrawerItem().withIdentifier(7).withName(R.string.drawer_item_setting).withIcon(R.drawable.ic_settings_black_24dp).withSelectedTextColor(Color.parseColor("#222222"));
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withSelectedItem(-1)
                .withDrawerGravity(Gravity.RIGHT)
                .addDrawerItems(
                        username,
                        coin,
                        setting,
                        new DividerDrawerItem(),
                        addCoin,
                        orders,
                        transaction,
                        exit
                ).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // getIdentifier returns a long, which is cast to int for the switch; items
                        // 4 and 5 have no case and do nothing.
                        switch ((int) drawerItem.getIdentifier()) {
                            case 1:
                                startActivity(new Intent(MenuActivity.this, OrderActivity.class));
                                break;
                            case 2:
                                startActivity(new Intent(MenuActivity.this, TransactionActivity.class));
                                break;
                            case 3:
                                // Logging out removes the stored username, opens LoginActivity and
                                // finishes this activity, so back does not return to the menu.
                                Common.deleteKeyPreferences("username");
                                startActivity(new Intent(MenuActivity.this, LoginActivity.class));
                                Toast.makeText(getApplicationContext(), "با موفقیت خارج شدید", Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                            case 6:
                                startActivity(new Intent(MenuActivity.this, ChargeAcountActivity.class));
                                break;
                            case 7:
                                startActivity(new Intent(MenuActivity.this, AcountingActivity.class));
                                break;
                        }
                        return true;
                    }
                })
                .build();
    }


    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only when the drawer is closed does the activity
        // handle back as usual.
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }

    }
}
