/*
 * Robolectric tests that drive MainActivity like a user and check what it shows. Each test builds
 * and resumes a fresh activity. It types into the four HbA1c fields, advances the main looper's
 * clock so posted work and timers run, and then reads the converted values, the result box, the
 * pointer position, keyboard state, the banner layout, the started intent and the help dialogs. A
 * recreate() helper swaps in the rebuilt activity so later checks read the new instance.
 */
package com.meldevo.a1calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup() takes the activity through create, start, resume and visible. Each test gets a new
     * instance of this class, so each test starts from a clean activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    /**
     * Not final because recreate() replaces it with the rebuilt instance.
     */
    private MainActivity activity = controller.get();

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper forward by the given virtual time. Delayed runnables such as the
     * keyboard timer fire only when their due time falls inside the window.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Types into a field as a person does: it takes focus first, then its text changes.
    private EditText type(int id, String value) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(value);
        idle(1000);
        return field;
    }

    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    /**
     * The hidden state keeps the layout in place: the text is INVISIBLE rather than GONE, the bar
     * is dimmed to 0.2 and the pointer is fully transparent.
     */
    private void assertShown(boolean shown) {
        assertEquals(shown ? View.VISIBLE : View.INVISIBLE, activity.resultText.getVisibility());
        assertEquals(shown ? 1f : 0.2f, activity.barView.getAlpha(), 0.001);
        assertEquals(shown ? 1f : 0f, activity.pointerView.getAlpha(), 0.001);
    }

    /**
     * Percent is scaled over the area width minus the pointer width. At 100 the pointer's right
     * edge meets the area's right edge.
     */
    private void assertPointerAt(double percent) {
        float offset = activity.pointerArea.getWidth() - activity.pointerView.getWidth();
        assertEquals(offset * percent / 100, activity.pointerView.getTranslationX(), 0.01);
    }

    @Test
    public void startShowsFourLabelledFieldsAndNoResult() {
        for (int id : new int[] {R.id.label_ifcc, R.id.label_ngsp, R.id.label_eag_mg_dl, R.id.label_eag_mmol_l}) {
            Spanned label = (Spanned) ((TextView) activity.findViewById(id)).getText();
            // The label must end with a question mark, and the last character must carry the
            // colour R.color.what.
            assertTrue(label.toString().endsWith(")?"));
            ForegroundColorSpan[] mark = label.getSpans(label.length() - 1, label.length(), ForegroundColorSpan.class);
            assertEquals(color(R.color.what), mark[0].getForegroundColor());
        }
        for (int id : new int[] {R.id.input_ifcc, R.id.input_ngsp, R.id.input_eag_mg_dl, R.id.input_eag_mmol_l})
            assertEquals("", text(id));
        assertShown(false);
        assertEquals(8f, activity.findViewById(R.id.banner).getElevation(), 0);
    }

    @Test
    public void eachFieldFillsTheOtherThree() {
        // Results are shown rounded to two decimals with trailing zeros dropped, as in "96.8" and
        // "48".
        type(R.id.input_ifcc, "48");
        assertEquals("6.54", text(R.id.input_ngsp));
        assertEquals("141.09", text(R.id.input_eag_mg_dl));
        assertEquals("7.81", text(R.id.input_eag_mmol_l));

        type(R.id.input_ngsp, "5");
        assertEquals("31.13", text(R.id.input_ifcc));
        assertEquals("96.8", text(R.id.input_eag_mg_dl));
        assertEquals("5.36", text(R.id.input_eag_mmol_l));

        type(R.id.input_eag_mg_dl, "141.09");
        assertEquals("48", text(R.id.input_ifcc));
        type(R.id.input_eag_mmol_l, "7.81");
        // This gives 47.98 and not 48 because 7.81 is already a rounded value, so converting it
        // back does not return exactly to the start.
        assertEquals("47.98", text(R.id.input_ifcc));
    }

    private void assertLevel(String ngsp, int message, int fg, int bg, double percent) {
        type(R.id.input_ngsp, ngsp);
        assertShown(true);
        assertEquals(activity.getString(message), activity.resultText.getText().toString());
        assertEquals(color(fg), activity.resultText.getCurrentTextColor());
        assertEquals(color(bg), ((ColorDrawable) activity.resultText.getBackground()).getColor());
        assertPointerAt(percent);
    }

    /**
     * The expected positions fit (ngsp - 4) * 16.6 limited to 0..100. For example, 5.6 gives 1.6 *
     * 16.6 = 26.56. 3 gives -16.6, which is held at 0, and 12 gives 132.8, which is held at 100.
     */
    @Test
    public void levelFollowsNgspBandsAndPointerStaysOnTheBar() {
        assertLevel("3", R.string.level_normal, R.color.msg_ok_fg, R.color.msg_ok_bg, 0);
        assertLevel("5.6", R.string.level_risk_diabetes, R.color.msg_risk_fg, R.color.msg_risk_bg, 26.56);
        assertLevel("6.4", R.string.level_safe_for_diabetes, R.color.msg_diab_fg, R.color.msg_diab_bg, 39.84);
        assertLevel("7", R.string.level_unsafe, R.color.msg_warn_fg, R.color.msg_warn_bg, 49.8);
        assertLevel("12", R.string.level_unsafe, R.color.msg_warn_fg, R.color.msg_warn_bg, 100);
    }

    @Test
    public void badOrEmptyInputClearsTheOthersAndHidesTheResult() {
        for (String bad : new String[] {"", ".", "abc"}) {
            // A valid value is typed first so the other fields have text that the bad input must
            // clear.
            type(R.id.input_ifcc, "48");
            type(R.id.input_ifcc, bad);
            // The bad text itself stays in the field being edited.
            assertEquals(bad, text(R.id.input_ifcc));
            for (int id : new int[] {R.id.input_ngsp, R.id.input_eag_mg_dl, R.id.input_eag_mmol_l})
                assertEquals("", text(id));
            assertShown(false);
        }
    }

    // Types a value, shows the keyboard for the field, then edits it again.
    private ShadowInputMethodManager editWithKeyboard() {
        EditText field = type(R.id.input_ngsp, "5");
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);
        // No idle follows this edit, so the keyboard timer's four seconds count from this second
        // change.
        field.setText("6");
        return shadowOf(imm);
    }

    @Test
    public void keyboardHidesFourSecondsAfterTheLastEdit() {
        ShadowInputMethodManager imm = editWithKeyboard();
        // At 3900 ms after the last edit the keyboard is still shown, and by 4100 ms it is gone.
        // This pins the delay between those two times.
        idle(3900);
        assertTrue(imm.isSoftInputVisible());
        idle(200);
        assertFalse(imm.isSoftInputVisible());
    }

    @Test
    public void keyboardStaysWhenTheFieldLostFocusFirst() {
        ShadowInputMethodManager imm = editWithKeyboard();
        // Focus leaves the field before the timer runs out, so the keyboard must still be visible
        // after the full delay.
        activity.findViewById(R.id.input_ngsp).clearFocus();
        idle(5000);
        assertTrue(imm.isSoftInputVisible());
    }

    private void recreate() {
        // A window-focus change is delivered to the new instance, and the idle then lets its
        // posted work run before checks.
        controller.recreate().windowFocusChanged(true);
        activity = controller.get();
        idle(1000);
    }

    @Test
    public void valueSurvivesRecreation() {
        type(R.id.input_ifcc, "48");
        recreate();
        assertShown(true);
        assertEquals(activity.getString(R.string.level_safe_for_diabetes), activity.resultText.getText().toString());
        // IFCC 48 gives (109776 + 53800) / 25000 = 6.54304, and (6.54304 - 4) * 16.6 is about
        // 42.21. The position uses this unrounded NGSP, not the shown 6.54.
        assertPointerAt(((2287 * 48 + 53800) / 25000.0 - 4) * 16.6);
    }

    @Test
    public void nothingShowsAfterRecreationWithoutAValue() {
        recreate();
        assertShown(false);
    }

    @Test
    public void bannerTextIsSizedFromTheImageInPortrait() {
        // The sizes are checked after a window-focus change is delivered to the activity.
        controller.windowFocusChanged(true);
        View image = activity.findViewById(R.id.banner_image);
        TextView banner = activity.findViewById(R.id.banner_text);
        assertEquals(activity.getString(R.string.banner_text), banner.getText().toString());
        // In portrait the text size and padding come from the image height (/8 and /20), and the
        // maximum width is 67.4% of the image width.
        assertEquals(image.getHeight() / 8f, banner.getTextSize(), 0.01);
        assertEquals(image.getHeight() / 20, banner.getPaddingLeft());
        assertEquals((int) (image.getWidth() * 0.674), banner.getMaxWidth());
    }

    @Test
    @Config(qualifiers = "land")
    public void bannerTextIsSizedFromTheImageInLandscape() {
        controller.windowFocusChanged(true);
        View image = activity.findViewById(R.id.banner_image);
        TextView banner = activity.findViewById(R.id.banner_text);
        // In landscape these roles swap. Text size and padding come from the image width (/9 and
        // /40), and the maximum height is 43.5% of the image height.
        assertEquals(image.getWidth() / 9f, banner.getTextSize(), 0.01);
        assertEquals(image.getWidth() / 40, banner.getPaddingLeft());
        assertEquals((int) (image.getHeight() * 0.435), banner.getMaxHeight());
    }

    /**
     * Sets the phone type and both country codes on the shadow TelephonyManager, taps the banner,
     * and returns the URI of the ACTION_VIEW intent it started.
     */
    private String bannerTap(int phoneType, String sim, String network) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(phoneType);
        shadowOf(tm).setSimCountryIso(sim);
        shadowOf(tm).setNetworkCountryIso(network);
        activity.findViewById(R.id.banner).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void bannerTapOpensTheCountrysPage() {
        // The page code is lower-cased. For GSM it is taken from the network country, and for CDMA
        // from the SIM country. A GSM phone with an empty network country gets "us" under the
        // default configuration.
        assertEquals("http://redirect.example/a1calc/de", bannerTap(TelephonyManager.PHONE_TYPE_GSM, "fr", "DE"));
        assertEquals("http://redirect.example/a1calc/fr", bannerTap(TelephonyManager.PHONE_TYPE_CDMA, "FR", "de"));
        assertEquals("http://redirect.example/a1calc/us", bannerTap(TelephonyManager.PHONE_TYPE_GSM, "fr", ""));
    }

    @Test
    @Config(qualifiers = "en")
    public void bannerTapFallsBackToXx() {
        // With an empty country and a configuration of only "en", the page code falls back to
        // "xx".
        assertEquals("http://redirect.example/a1calc/xx", bannerTap(TelephonyManager.PHONE_TYPE_CDMA, "", "de"));
    }

    private MaterialDialog assertDialog(String title, String message) {
        // Reads the most recent dialog the shadow recorded. Each case dismisses its dialog, so the
        // next tap's dialog becomes the latest one.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, dialog.getTitleView().getText().toString());
        assertEquals(message, dialog.getContentView().getText().toString());
        assertEquals("OK", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        return dialog;
    }

    @Test
    public void labelTapShowsThatUnitsHelp() {
        int[][] cases = {
                {R.id.label_ifcc, R.string.ifcc, R.string.help_ifcc},
                {R.id.label_ngsp, R.string.ngsp, R.string.help_ngsp},
                {R.id.label_eag_mg_dl, R.string.eag, R.string.help_eag_mg_dl},
                {R.id.label_eag_mmol_l, R.string.eag, R.string.help_eag_mmol_l},
        };
        for (int[] c : cases) {
            activity.findViewById(c[0]).performClick();
            assertDialog(activity.getString(c[1]), activity.getString(c[2])).dismiss();
        }
    }

    @Test
    public void unknownViewShowsOnlyOk() {
        // A view that is not in the layout still gets a dialog, with an empty title, an empty
        // message and only the OK button.
        activity.showTooltip(new View(activity));
        assertDialog("", "");
    }
}
