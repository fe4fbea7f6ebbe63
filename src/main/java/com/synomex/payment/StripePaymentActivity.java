/*
 * Collects card details for a Stripe payment set up by a JSON string passed in the launching
 * intent, turns the card into a Stripe card source off the main thread, and returns the source id
 * to the caller. onCreate parses that JSON into stripeJsonObj before anything else, because the
 * publishable key, logo, labels, button colour, description and title are all read from it.
 * Tapping pay reads the card widget and creates the source on an io thread while a progress dialog
 * shows. On a card-type source, the activity sets RESULT_OK with the JSON, token and remember-me
 * flag, then finishes.
 */
package com.synomex.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.synomex.BaseCompatActivity;
import com.synomex.R;
import com.synomex.payment.controller.ProgressDialogController;
import com.synomex.utils.ScalingUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;
import com.synomex.widgets.BezelImageView;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;
import com.stripe.android.view.CardMultilineWidget;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class StripePaymentActivity extends BaseCompatActivity implements View.OnClickListener {

    private CompositeSubscription mCompositeSubscription;
    private Button buttonPay;
    private CardMultilineWidget mCardMultilineWidget;
    private CheckBox chkRememberMe;
    /**
     * Parsed from the "extra_stripe_payment" extra; stays null when that extra is empty or reading
     * or parsing it throws.
     */
    private JSONObject stripeJsonObj;
    private BezelImageView logoImg;
    private TextView descriptionTv;
    /**
     * Read from the "key" field and handed to PaymentConfiguration, from which getTokenForCardInfo
     * reads it back.
     */
    private String PUBLISHABLE_KEY = "";
    /**
     * A file name resolved against the sandbox HTML directory when the logo is loaded.
     */
    private String imageLogoName = "";

    private ProgressDialogController mProgressDialogController;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_payment);
        // Must run first: every later step in onCreate reads values from stripeJsonObj.
        loadBundleData();
        this.PUBLISHABLE_KEY = Utility.getStringObjectValue(stripeJsonObj, "key");
        this.imageLogoName = Utility.getStringObjectValue(stripeJsonObj, "image");
        // Has to happen before any pay tap, since source creation reads the key from
        // PaymentConfiguration.getInstance().
        PaymentConfiguration.init(PUBLISHABLE_KEY);
        // Assigns mToolbar, so it must precede the setToolbarTitle call below.
        setupToolbar();
        initView();

        setToolbarTitle(Utility.getStringObjectValue(stripeJsonObj, "pagetitle"));
    }

    private void initView(){
        buttonPay = (Button) findViewById(R.id.button_pay);
        chkRememberMe = (CheckBox) findViewById(R.id.chk_remember_me);
        logoImg = (BezelImageView)findViewById(R.id.logoImg);
        buttonPay.setOnClickListener(this);

        // An empty "amountlabel" falls back to the label_pay_xx string resource.
        buttonPay.setText(TextUtils.isEmpty(Utility.getStringObjectValue(stripeJsonObj, "amountlabel"))?
                Utility.getResString(R.string.label_pay_xx) : Utility.getStringObjectValue(stripeJsonObj, "amountlabel"));

        buttonPay.setBackgroundDrawable(ThemeUtils.getBgRoundedRectByTheme(this, Utility.getStringObjectValue(stripeJsonObj, "buttonbgcolor")));

        // Holds the source-creation subscription started by each pay tap.
        mCompositeSubscription = new CompositeSubscription();
        mCardMultilineWidget = (CardMultilineWidget) findViewById(R.id.card_multiline_widget);
        this.mProgressDialogController = new ProgressDialogController(getSupportFragmentManager());
        descriptionTv = (TextView) findViewById(R.id.textview_description);
        String description =  Utility.getStringObjectValue(stripeJsonObj, "description");
        // An empty description hides the view instead of showing a blank line.
        descriptionTv.setVisibility(TextUtils.isEmpty(description)?View.GONE:View.VISIBLE);
        descriptionTv.setText(description);

        // The logo is decoded only when a name is given and the file exists; otherwise the
        // layout's own image stays.
        if(!TextUtils.isEmpty(imageLogoName)){
            File imgFile = new  File( Utility.getHtmlDirFromSandbox() + File.separator + imageLogoName);
            if(imgFile.exists()){

                Bitmap myBitmap = ScalingUtility.decodeFile(Utility.getHtmlDirFromSandbox() + File.separator + imageLogoName);

                logoImg.setImageBitmap(myBitmap);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // The pay button is the only view handled; other clicks do nothing.
            case R.id.button_pay:
                getTokenForCardInfo();
        }
    }
    
    private void getTokenForCardInfo(){
        // Null when the entered details don't form a valid card, in which case no request is made.
        Card card = mCardMultilineWidget.getCard();
        if(card == null) {
            return ;
        }
        final Stripe stripe = 
                new Stripe(this);
        final SourceParams cardSourceParams = SourceParams.createCardParams(card);
        // fromCallable defers the blocking createSourceSynchronous network call until
        // subscription; subscribeOn(io) runs it off the main thread, and observeOn delivers the
        // result on the main thread.
        Observable<Source> createSourceObservable =
                Observable.fromCallable(new Callable<Source>() {
                    @Override
                    public Source call() throws Exception {
                        return stripe.createSourceSynchronous(
                                cardSourceParams,
                                PaymentConfiguration.getInstance()
                                        .getPublishableKey());
                    }
                });
        
        mCompositeSubscription.add(createSourceObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override public void call() {
                        mProgressDialogController.startProgress();
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override public void call() {
                        mProgressDialogController.finishProgress();
                    }
                })
                .subscribe(new Action1<Source>() {
                    @Override
                    public void call(Source source) {
                        // Only a non-null card-type source completes the payment; anything else
                        // leaves the screen open with no message.
                        if (source != null && "card".equals(source.getType())) {
                            
                            Intent data = new Intent();
                            // The caller receives the original JSON text under "stripePayment",
                            // the source id under "token" and the checkbox state under
                            // "rememberMe".
                            data.putExtra("stripePayment", stripeJsonObj.toString());
                            data.putExtra("token", source.getId());
                            data.putExtra("rememberMe", chkRememberMe.isChecked());
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        // Failures show the throwable's localized message centred on screen,
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utility.showMessageAtCenter(StripePaymentActivity.this, throwable.getLocalizedMessage());
                            }
                        });
                    }
                }));
    }
    
    /**
     * Load bundle data.
     */
    private void loadBundleData() {
        try {
            // Exceptions here are printed and swallowed, so a missing or malformed extra leaves
            // stripeJsonObj null.
            String stripePayment = getIntent().getExtras().getString("extra_stripe_payment");
            if(!TextUtils.isEmpty(stripePayment)){
                stripeJsonObj = new JSONObject(stripePayment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setColorizeToolbar(mToolbar );
        ThemeUtils.changedToolbarBgColorByTheme(this, mToolbar, authUser);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is cleared here and set again from "pagetitle" at the end of onCreate.
        getSupportActionBar().setTitle("");
    }
    
    public void setToolbarTitle(String title) {
        mToolbar.setTitle(title);
    }

    /**
     * Sets toolbar title
     *
     * @param resId
     *            - Toolbar title string res id
     */
    public void setToolbarTitle(int resId) {
        mToolbar.setTitle(resId);
    }
    
    /**
     * @param activity
     * @param bundle
     * @param requestCode
     */
    public static void startActivityForResult(Activity activity, Bundle bundle, int requestCode) {
        // The bundle needs an "extra_stripe_payment" string for loadBundleData to find the payment
        // JSON; the result comes back to the caller's onActivityResult with requestCode.
        Intent stripePaymentActivity = new Intent(activity, StripePaymentActivity.class);
        stripePaymentActivity.putExtras(bundle);
        activity.startActivityForResult(stripePaymentActivity, requestCode);
        // Applies the slide transition to the launch of this screen.
        activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_from_left);
    }
}
