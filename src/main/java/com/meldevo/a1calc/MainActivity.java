/*
 * Main screen of a converter between four scales. Each input field gets an InputWatcher with its
 * own Converter, and typing in one field fills the others through a shared base value. updateValue
 * turns that base value into a colored level message and a pointer position on a bar. currentValue
 * keeps the base value, with NaN meaning none, across state saves so that onWindowFocusChanged can
 * redraw it. A Handler hides the keyboard 4 seconds after the last edit. The window-focus callback
 * also sizes the banner text from the banner image, runBanner opens a page chosen by country code,
 * and showTooltip shows per-label help dialogs.
 */
package com.meldevo.a1calc;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Formats shown values with at most two decimals and a dot separator whatever the device
     * locale, so 5.994 shows as "5.99" and 6.0 as "6".
     */
    static final DecimalFormat numberFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));

    /**
     * Last base value, or NaN when the fields hold no valid number; it is saved and restored under
     * the key "state".
     */
    double currentValue = Double.NaN;

    /**
     * Watchers in the order onCreate adds them; afterTextChanged walks this list to update the
     * other fields.
     */
    ArrayList<InputWatcher> inputs;

    View barView;
    View pointerView;
    View pointerArea;
    TextView resultText;

    private TextView bannerText;
    private View bannerImage;

    /**
     * Delayed messages with what 0 go to KeyboardHideCallback, which hides the keyboard.
     */
    Handler handler = new Handler(new KeyboardHideCallback(this));

    // Shows the level message for the given IFCC value and returns the pointer position in percent
    double updateValue(double value) {
        currentValue = value;

        // Same formula as NgspConverter.toDisplayValue; for example a base of 42.06 gives about
        // 6.0.
        double ngsp = (2287 * value + 53800) / 25000;

        // Limits are checked in rising order, so each band runs up to but not including its limit;
        // 6.0 gets the level_risk_diabetes message.
        if (ngsp < 5.6)
            setLevelStyle(R.string.level_normal, R.color.msg_ok_fg, R.color.msg_ok_bg);
        else if (ngsp < 6.4)
            setLevelStyle(R.string.level_risk_diabetes, R.color.msg_risk_fg, R.color.msg_risk_bg);
        else if (ngsp < 7)
            setLevelStyle(R.string.level_safe_for_diabetes, R.color.msg_diab_fg, R.color.msg_diab_bg);
        else
            setLevelStyle(R.string.level_unsafe, R.color.msg_warn_fg, R.color.msg_warn_bg);

        // Maps 4 to 0 and about 10.02 to 100; for example 6.0 gives 33.2 and 7 gives 49.8.
        double percent = (ngsp - 4) * 16.6;
        // Clamps to the range 0 to 100 so the pointer stays inside its area; 3.5 would otherwise
        // give -8.3.
        return percent < 0 ? 0 : (percent > 100 ? 100 : percent);
    }

    /**
     * Picks the converter by input field id; these are the ids onCreate passes to addInput.
     */
    private Converter createConverter(int id) {
        switch (id) {
            case R.id.input_ngsp:
                return new NgspConverter(this);
            case R.id.input_ifcc:
                return new IfccConverter(this);
            case R.id.input_eag_mg_dl:
                return new EagMgDlConverter(this);
            case R.id.input_eag_mmol_l:
                return new EagMmolLConverter(this);
        }

        // Reached for any other id, and addInput catches it.
        throw new RuntimeException("Unknown converter");
    }

    private void setLevelStyle(int message, int fgcolor, int bgcolor) {
        resultText.setText(message);
        resultText.setTextColor(resolveColor(fgcolor));
        resultText.setBackgroundColor(resolveColor(bgcolor));
    }

    private void addHelpMark(TextView v) {
        // Appends "?" and styles only that last character: raised, tinted and at 0.6 of the text
        // size.
        SpannableStringBuilder text = new SpannableStringBuilder(v.getText() + "?");
        text.setSpan(new SuperscriptSpan(), text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        text.setSpan(new ForegroundColorSpan(resolveColor(R.color.what)), text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.6f), text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        v.setText(text);
    }

    private void addInput(int id) {
        try {
            // If finding the view or creating the converter throws, the field gets no watcher and
            // is left out of inputs.
            inputs.add(new InputWatcher(this, findViewById(id), createConverter(id)));
        } catch (Exception e) {

        }
    }

    private int resolveColor(int id) {
        return getResources().getColor(id);
    }

    final void scheduleKeyboardHide() {
        // Removing the pending message first means only the latest edit's timer counts, so the
        // keyboard hides 4000 ms after the last keystroke, not the first.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 4000);
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the decor view's token, so the keyboard is hidden for the whole window rather than
        // for one field.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_layout);

        resultText = findViewById(R.id.result_text);
        // Stays hidden until a valid value is entered or restored.
        resultText.setVisibility(View.INVISIBLE);

        barView = findViewById(R.id.bar);
        pointerArea = findViewById(R.id.pointer_area);
        pointerView = findViewById(R.id.pointer);

        RelativeLayout bannerLayout = findViewById(R.id.banner);

        // The list must exist before addInput, which appends to it.
        inputs = new ArrayList<>();
        addInput(R.id.input_ifcc);
        addInput(R.id.input_ngsp);
        addInput(R.id.input_eag_mg_dl);
        addInput(R.id.input_eag_mmol_l);

        // Starts the bar dimmed, matching the no-value look that afterTextChanged sets for
        // unparsable text.
        ViewCompat.setAlpha(barView, 0.2f);
        ViewCompat.setElevation(bannerLayout, 8f);
        ViewCompat.setTranslationZ(bannerLayout, 8f);

        if (Build.VERSION.SDK_INT < 14)
            barView.setVisibility(View.GONE);

        bannerImage = findViewById(R.id.banner_image);
        bannerText = findViewById(R.id.banner_text);

        // Each label gets the small question mark; showTooltip handles these same ids.
        addHelpMark(findViewById(R.id.label_ifcc));
        addHelpMark(findViewById(R.id.label_ngsp));
        addHelpMark(findViewById(R.id.label_eag_mg_dl));
        addHelpMark(findViewById(R.id.label_eag_mmol_l));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores only the number; onWindowFocusChanged redraws the level and the pointer from
        // it.
        currentValue = savedInstanceState.getDouble("state");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putDouble("state", currentValue);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Redraws a held value, for example after a restore, placing the pointer at once instead
        // of animating it.
        if (!Double.isNaN(currentValue)) {
            double percent = updateValue(currentValue);
            final float offset = pointerArea.getWidth() - pointerView.getWidth();

            ViewCompat.setTranslationX(pointerView, (float) (percent / 100) * offset);
            ViewCompat.setAlpha(barView, 1f);
            ViewCompat.setAlpha(pointerView, 1f);
            resultText.setVisibility(View.VISIBLE);
        }

        // Banner text is sized from the banner image's current size, so padding and font scale
        // with it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bannerText.setHeight((int) (bannerImage.getHeight() * 0.435));

            double width = bannerImage.getWidth();
            // Landscape: a width of 900 gives side padding 22, top and bottom padding 45 and a
            // text size of 100 px.
            int lp = (int) (width / 40);
            int vp = (int) (width / 20);
            bannerText.setPadding(lp, vp, lp, vp);
            bannerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (width / 9));
        } else {
            bannerText.setWidth((int) (bannerImage.getWidth() * 0.674));
            bannerText.setHeight((int) (bannerImage.getHeight() * 0.631));

            double height = bannerImage.getHeight();
            // Portrait: a height of 800 gives top padding 10, side and bottom padding 40 and a
            // text size of 100 px.
            int tp = (int) (height / 80);
            int lr = (int) (height / 20);
            int b = (int) (height / 20);
            bannerText.setPadding(lr, tp, lr, b);
            bannerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (height / 8));
        }

        bannerText.setText(R.string.banner_text);
    }

    public void runBanner(View v) {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // CDMA phones read the country from the SIM, and other phones from the network.
        String countryCode = tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA ?
                tm.getSimCountryIso() : tm.getNetworkCountryIso();
        // A null code, or one that is not two letters long, falls back to the locale's country and
        // then to "xx".
        if (countryCode == null || countryCode.length() != 2) {
            countryCode = getResources().getConfiguration().locale.getCountry();
            if (countryCode == null || countryCode.length() != 2)
                countryCode = "xx";
        }
        // Lowercased before it becomes the last path segment of the address that is opened.
        countryCode = countryCode.toLowerCase();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://redirect.example/a1calc/" + countryCode));
        startActivity(intent);
    }

    /**
     * Builds a help dialog for the given view's id; any other id gets a dialog with only the OK
     * button.
     */
    public void showTooltip(View v) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        switch (v.getId()) {
            case R.id.label_ifcc:
                builder.title(R.string.ifcc).content(R.string.help_ifcc);
                break;
            case R.id.label_ngsp:
                builder.title(R.string.ngsp).content(R.string.help_ngsp);
                break;
            case R.id.label_eag_mg_dl:
                builder.title(R.string.eag).content(R.string.help_eag_mg_dl);
                break;
            case R.id.label_eag_mmol_l:
                builder.title(R.string.eag).content(R.string.help_eag_mmol_l);
                break;
            default:
                break;
        }
        builder.positiveText(R.string.ok).show();
    }
}
